package com.norletor.bindings.whiteboard.document;

import java.util.UUID;

/** An event listener for undo stack events. */
public interface IUndoStackEventListener {
	/** Called when a command has been successfully added to the Undo stack.
	 * 
	 * @param commandId
	 *            The value that identifies the command. */
	void onCommandAddedToUndoStack(UUID commandId);
}
