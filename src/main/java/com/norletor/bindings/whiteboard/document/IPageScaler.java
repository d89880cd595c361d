package com.norletor.bindings.whiteboard.document;

import android.graphics.RectF;

import java.util.UUID;
import java.util.concurrent.Future;

/** Controls the scaling of page content. */
public interface IPageScaler {
	/**
	 * Scales the page content based on selected parameters.
	 * 
	 * @param pageId
	 *            The unique identifier for the page whose content is scaled.
	 * @param frame
	 *            The bounds to scale the page content to.
	 * @param mode
	 *            Defines the scope of the scaling operation: specifically whether images are excluded or if page shapes substance is
	 *            included.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	Future<Void> scaleContent(UUID pageId, RectF frame, ScaleMode mode, boolean addToUndoRedoStack);
}
