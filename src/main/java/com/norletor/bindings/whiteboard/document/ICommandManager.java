package com.norletor.bindings.whiteboard.document;

import java.util.UUID;
import java.util.concurrent.Future;

/** Encapsulates management of the undo stack for a document. */
public interface ICommandManager {
	/**
	 * Add an event listener for undo stack events.
	 * 
	 * @param listener
	 *            An event listener for undo stack events.
	 * @return A handle for the option listener. Passing this handle to {@link removeListener} removes the listener from this object. */
	Future<UUID> addListener(IUndoStackEventListener listener);

	/**
	 * Determine whether a document has a redo action.
	 * 
	 * @return <b>true</b> if there is at least one undone event in the document's history; <b>false</b> otherwise. */
	Future<Boolean> canRedo();

	/**
	 * Determine whether a document has an undo action.
	 * 
	 * @return <b>true</b> if there is at least one undoable event in the document's history; <b>false</b> otherwise. */
	Future<Boolean> canUndo();

	/** Clear both the undo stack and redo stack for a document. */
	Future<Void> clearUndoRedoStack();

	/** Reapply an undone event from the undo stack to a document. Does nothing when no redoable operation exists in the document's
	 * history. */
	Future<Void> redo();

	/**
	 * Remove an event listener from the undo stack.
	 * 
	 * @param listenerId
	 *            The identifier for a listener previously added with {@link addListener}. */
	Future<Void> removeListener(UUID listenerId);

	/** Revert the last applied event in the undo stack to a document. */
	Future<Void> undo();
}
