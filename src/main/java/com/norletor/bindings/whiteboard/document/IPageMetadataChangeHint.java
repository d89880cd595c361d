package com.norletor.bindings.whiteboard.document;

/** Provides detailed information about the metadata change of the page. */
public interface IPageMetadataChangeHint {

	/** Gets whether the screen shade has changed. */
	boolean isScreenShadeChange();

	/** Gets whether the page size has changed. */
	boolean isSizeChange();

	/** Gets whether the title of the page has changed. */
	boolean isTitleChange();
}
