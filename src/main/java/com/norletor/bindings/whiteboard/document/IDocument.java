package com.norletor.bindings.whiteboard.document;

import android.graphics.Bitmap;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

/** Represents Whiteboard-specific view of a document's contents. */
public interface IDocument {
	/** The identifier that document updates are attributed to when initiated by reference objects of that document, such as object
	 * visuals. */
	public static UUID InternalUpdateSourceId = new UUID(0, 0);

	/**
	 * Identifies updates from objects that exist external to the Whiteboard, such as templates being added when the Whiteboard is not
	 * currently running.
	 */
	public static UUID ExternalUpdateSourceId = new UUID(0xFFFFFFFFFFFFFFFFL, 0xFFFFFFFFFFFFFFFFL);

	/**
	 * Add another brush pattern (paintbrush texture).
	 * 
	 * @param patternImage
	 *            An RGBA image to be used as a brush pattern. */
	Future<Void> addBrushPattern(Bitmap patternImage);

	/** Get the manager for the undo and redo stack for this document. */
	ICommandManager getCommandManager();

	/** Gets the main interface to read and write to a document. Updates made via this interface are noticed by all other document
	 * users within the Whiteboard. */
	IDocumentGateway getDocumentGateway();

	/** Gets an interface to read and write to a document. Updates that pass through this interface are given an identifier for free use
	 * by the caller, such as to prevent update loops.
	 * 
	 * @param sourceId
	 *            An arbitrary identifier for free use by the caller. */
	IDocumentGateway getDocumentGateway(int sourceId);

	/** Gets the interface used to control the scaling of page content. */
	IPageScaler getPageScaler();

	/**
	 * Invalidate annotation image bitmaps so they are reloaded.
	 * 
	 * @param imageBitmapIDs
	 *            The identifiers for the annotation media images to reload. */
	Future<Void> reloadAnnotationBitmapPixelDataInCurrentPage(List<UUID> imageBitmapIDs);

	/**
	 * Associate an event listener with an Whiteboard document for document-change events.
	 * 
	 * @param changeListener
	 *            The event listener to be notified of document changes. Set this value to <b>null</b> to disassociate the previous change
	 *            listener with the Whiteboard document. */
	Future<Void> setDocumentChangedListener(IDocumentChangedListener changeListener);

	/**
	 * Associate an event listener with an Whiteboard document for document-change events.
	 * 
	 * @param changeListener
	 *            The event listener to be notified of document changes. Set this value to <b>null</b> to disassociate the previous change
	 *            listener with the Whiteboard document.
	 * @param sourceId
	 *            An arbitrary identifier attached to the event that marks when the Whiteboard should ignore the event. */
	Future<Void> setDocumentChangedListener(IDocumentChangedListener changeListener, int sourceId);
}
