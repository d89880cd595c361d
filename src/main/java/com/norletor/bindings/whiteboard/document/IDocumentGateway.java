package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle;
import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.whiteboard.IAnnotationList;

import java.util.UUID;
import java.util.concurrent.Future;

public interface IDocumentGateway {
	/**
	 * Assigns a new page style record to a single page of a Whiteboard document.
	 * 
	 * @param pageId
	 *            The unique identifier for the page that is updated.
	 * @param style
	 *            The style information to assign to the page.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> changePageStyle(UUID pageId, Brush style, boolean addToUndoRedoStack);

	/**
	 * Assigns a new page style to a single page of a Whiteboard document.
	 * 
	 * @param pageId
	 *            The unique identifier for the page that is updated.
	 * @param newPageStyleId
	 *            The new identifier for the page.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> changePageStyle(UUID pageId, UUID newPageStyleId, boolean addToUndoRedoStack);

	/**
	 * Clears a named property associated with an annotation.
	 * 
	 * @param pageId
	 *            The unique identifier for the page containing the annotation to be updated.
	 * @param annotationId
	 *            The unique identifier for the annotation to be updated.
	 * @param annotationPropertyName
	 *            The unique name of a property associated with the annotation.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> clearAnnotationProperty(UUID pageId, UUID annotationId, String annotationPropertyName, boolean addToUndoRedoStack);

	/** Returns a list of the specified annotations on a page.
	 * 
	 * @param pageId
	 *            A unique identifier for a page.
	 * @param annotationIds
	 *            The unique identifiers for the annotations to include.
	 * @return A Future to track the completion of the Async operation. */
	Future<IAnnotationList> getAnnotationList(UUID pageId, UUID[] annotationIds);

	/**
	 * Returns an annotation record for a page and UUID identifier.
	 * 
	 * @param pageId
	 *            A unique identifier for a CWBPage object.
	 * @param annotationId
	 *            A unique identifier for a CWBAnnotation object.
	 * @return A Future to track the completion of the Async operation. */
	Future<AnnotationRecordHandle> getAnnotationRecord(UUID pageId, UUID annotationId);

	/**
	 * Returns all annotation records for the specified page UUID identifier.
	 * 
	 * @param pageId
	 *            A unique identifier for a CWBPage object.
	 * @return A Future to track the completion of the Async operation. */
	Future<AnnotationRecordListHandle> getAnnotationRecords(UUID pageId);

	/**
	 * Returns all annotation text records for the specified page UUID identifier.
	 * 
	 * @param pageId
	 *            A unique identifier for a CWBPage object.
	 * @return A Future to track the completion of the Async operation. */
	Future<AnnotationRecordListHandle> getAnnotationTextRecords(UUID pageId);

	/**
	 * Returns a page record for a page UUID identifier.
	 * 
	 * @param pageId
	 *            The UUID identifier for a page record.
	 * @return A Future to track the completion of the Async operation. */
	Future<PageRecordHandle> getPageRecord(UUID pageId);

	/**
	 * Returns a count of all the annotations that are in the specified page style record.
	 * 
	 * @param pageStyleId
	 *            The identifier for the page style containing the annotations to count.
	 * @return A Future to track the completion of the Async operation. */
	Future<Long> getPageStyleAnnotationCount(UUID pageStyleId);

	/**
	 * Returns a {@link PageStyleRecordHandle} object containing the page style information from the Whiteboard document.
	 * 
	 * @param pageStyleId
	 *            The identifier for a page style registered with the Whiteboard's document store.
	 * @return A Future to track the completion of the Async operation. */
	Future<PageStyleRecordHandle> getPageStyleRecord(UUID pageStyleId);

	/**
	 * Returns a single annotation record for an annotation and UUID identifier that exists in a page style definition.
	 * 
	 * @param pageStyleId
	 *            The unique identifier for a page style's annotation records.
	 * @param annotationId
	 *            The unique identifier for the annotation record.
	 * @return A Future to track the completion of the Async operation. */
	Future<AnnotationRecordHandle> getStyleAnnotationRecord(UUID pageStyleId, UUID annotationId);

	/**
	 * Returns all annotation records from a specified page style UUID identifier.
	 * 
	 * @param pageStyleId
	 *            The page style with the desired annotations.
	 * @return A Future to track the completion of the Async operation. */
	Future<AnnotationRecordListHandle> getStyleAnnotationRecords(UUID pageStyleId);

	/**
	 * Inserts a new annotation record for a page.
	 * 
	 * @param annotation
	 *            The annotation-record data to insert into the page.
	 * @param pageId
	 *            The unique identifier for a page.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> insertAnnotationRecord(AnnotationRecordHandle annotation, UUID pageId, boolean addToUndoRedoStack);

	/**
	 * Inserts a new annotation into an existing page style.
	 * 
	 * @param annotation
	 *            The annotation to add to the page style.
	 * @param pageStyleId
	 *            The unique identifier for the page style that must contain the annotation.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> insertAnnotationRecordForPageStyle(AnnotationRecordHandle annotation, UUID pageStyleId);

	/**
	 * Inserts a new page record into the document.
	 * 
	 * @param record
	 *            The page record to insert into the document.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> insertPageRecord(PageRecordHandle record, boolean addToUndoRedoStack);

	/**
	 * Inserts a page style record.
	 * 
	 * @param pageStyle
	 *            The page style to insert into the document.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> insertPageStyleRecord(PageStyleRecordHandle pageStyle);

	/**
	 * Determines whether a page style with the specified identifier exists in a Whiteboard document.
	 * 
	 * @param pageStyleId
	 *            The unique identifier for the page style being queried.
	 * @return A Future to track the completion of the Async operation. */
	Future<Boolean> pageStyleRecordExists(UUID pageStyleId);

	/**
	 * Removes all annotation records from a page style.
	 * 
	 * @param pageStyleId
	 *            The unique identifier for a page style whose annotations are removed.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> removeAllAnnotationRecordsForPageStyle(UUID pageStyleId);

	/** Removes an annotation from a page.
	 * 
	 * @param pageId
	 *            The unique identifier for a page.
	 * @param annotationId
	 *            The unique identifier for an annotation.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> removeAnnotationRecord(UUID pageId, UUID annotationId, boolean addToUndoRedoStack);

	/**
	 * Removes an annotation from a page style.
	 * 
	 * @param pageStyleId
	 *            The unique identifier for a page style.
	 * @param annotationId
	 *            The unique identifier for an annotation record.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> removeAnnotationRecordForPageStyle(UUID pageStyleId, UUID annotationId);

	/**
	 * Removes a single page record at a specified page UUID identifier.
	 * 
	 * @param pageId
	 *            A UUID representing a {@link CWBPage} object.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation, yielding <b>true</b> if the page record was in the document and
	 *         removed; <b>false</b> otherwise. */
	Future<Boolean> removePage(UUID pageId, boolean addToUndoRedoStack);

	/**
	 * Removes a page style from the document.
	 * 
	 * @param pageStyleId
	 *            The unique identifier for the page style to remove from the document.
	 * @return A Future to track the completion of the Async operation. */
	Future<Boolean> removePageStyle(UUID pageStyleId);

	/**
	 * Registers an event listener that is triggered when the contents of an image need to be re-sent to the document model. If contents
	 * of an image are not yet available, the host should wait until they load to respond.
	 * 
	 * @param loadingListener
	 *            An event listener that triggers when the contents of an image need to be re-sent to the document model.
	 * 
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> setImageLoadingListener(IImageLoadingListener loadingListener);

	/**
	 * Sets the properties of an existing annotation record.
	 * 
	 * @param annotation
	 *            The annotation record's properties to replace the existing properties with.
	 * @param pageId
	 *            The unique identifier for a page.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> updateAnnotationRecord(AnnotationRecordHandle annotation, UUID pageId, boolean addToUndoRedoStack);

	/**
	 * Sets the properties of an existing annotation in a page style.
	 * 
	 * @param annotation
	 *            The annotation record's properties to replace the existing properties with.
	 * @param pageStyleId
	 *            The unique identifier for a page style.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> updateAnnotationRecordForPageStyle(AnnotationRecordHandle annotation, UUID pageStyleId);

	/**
	 * Sets the properties of an existing page record.
	 * 
	 * @param pageId
	 *            The unique identifier for a page record.
	 * @param page
	 *            The page record's properties to replace the existing properties with.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> updatePageRecordMetadata(UUID pageId, PageRecordHandle page, boolean addToUndoRedoStack);
}
