package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

/**
 * Holds the concrete argument types passed to ITextEditingEventListener. EndEditingArgs carries no
 * data.
 */
public class TextEditingEventListener
{

/**
 * Concrete arguments for the start editing event
 *
 * @see ITextEditingEventListener.StartEditingArgs
 */
	public static class StartEditingArgs implements ITextEditingEventListener.StartEditingArgs
	{
		/**
		 * Constructor
		 *
		 * @param caretPositionInScreenCoordinate the caret's position, specified as a screen coordinate
		 * @param isInteractive editing is interactive or not
		 */
		public StartEditingArgs(PointF caretPositionInScreenCoordinate, boolean isInteractive)
		{
			// Stores the caller's PointF itself, not a copy, so later changes to that point show
			// through getCaretPositionInScreenCoordinate.
			this._caretPosition = caretPositionInScreenCoordinate;
			this._isInteractive = isInteractive;
		}

		/* (non-Javadoc)
		 * @see com.norletor.bindings.whiteboard.ITextEditingEventListener.StartEditingArgs#getCaretPositionInScreenCoordinate()
		 */
		@Override
		public PointF getCaretPositionInScreenCoordinate()
		{
			return _caretPosition;
		}


		/* (non-Javadoc)
		 * @see com.norletor.bindings.whiteboard.ITextEditingEventListener.StartEditingArgs#isInteractive()
		 */
		@Override
		public boolean isInteractive()
		{
			return _isInteractive;
		}

		PointF _caretPosition;
		boolean _isInteractive;
	}

/**
 * Concrete arguments for the end editing event
 *
 * @see ITextEditingEventListener.EndEditingArgs
 */
	public static class EndEditingArgs implements ITextEditingEventListener.EndEditingArgs
	{
	}

}
