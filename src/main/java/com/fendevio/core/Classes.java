package com.fendevio.core;

/**
 * Class loading helpers.
 */
public class Classes
{
    /**
     * The current thread's context class loader, or the loader of this library when the thread
     * has none.
     */
    public static ClassLoader getDefaultClassLoader()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Classes.class.getClassLoader();
    }
}
