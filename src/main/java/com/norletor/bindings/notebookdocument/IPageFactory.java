package com.norletor.bindings.notebookdocument;

/**
 * Generic interface for all dependent page factories.
 * Each factory is responsible for construction of each page in notebook individually.
 * User provides factory instance to the page constructor (@NotebookAdapter::loadPage)and
 * after construction user may access all necessary information for each constructed page via factory.
 */
public interface IPageFactory {
    /**
     * Implementations shown here return 0 from getNativeHandle() once they have been closed.
     */
    public String getLastError();
    //Access native handle
    public long getNativeHandle();
}
