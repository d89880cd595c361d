package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;

import java.util.UUID;

/** An event listener for changes in a document. */
public interface IDocumentChangedListener {
	/**
	 * Called when any change to a document has occurred.
	 * 
	 * @param documentId
	 *            The unique identifier for the document that is updated.
	 * @param pageId
	 *            The unique identifier for the page affected by the update.
	 * @param annotationId
	 *            The unique identifier for the annotation content within the page that is affected by the update.
	 * @param changeHint
	 *            Describes certain details about the content change.
	 * @param newAnnotation
	 *            The new state of the annotation that is updated. */
	void onDocumentChanged(UUID documentId, UUID pageId, UUID annotationId, IAnnotationChangeHint changeHint, AnnotationRecordHandle newAnnotation);

	/**
	 * Called when a change to a page's metadata has occurred.
	 * 
	 * @param documentId
	 *            The unique identifier for the document that is updated.
	 * @param pageId
	 *            The unique identifier for the page affected by the update.
	 * @param changeHint
	 *            Describes certain details about the metadata change.
	 * @param newPage
	 *            The new state of the page that is updated. */
	void onDocumentChanged(UUID documentId, UUID pageId, IPageMetadataChangeHint changeHint, PageRecordHandle newPage);
}
