package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

//an interface for the myscript edit box
//too bad about the term "editing" because it's used to denote when the edit box (or text cursor) is being used/active
public interface ITextEditingEventListener {
	public static interface StartEditingArgs {
		public PointF getCaretPositionInScreenCoordinate();
		/**
		 * False for editing begun through startNoninteractiveEditing, where listeners should not
		 * bring up a keyboard.
		 */
		public boolean isInteractive();
	}

	public static interface EndEditingArgs
	{
	}

	void onStartEditing(StartEditingArgs e);
	void onEndEditing(EndEditingArgs e);
};
