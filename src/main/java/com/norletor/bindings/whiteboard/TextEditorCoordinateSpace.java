package com.norletor.bindings.whiteboard;

/**
 * Used to specify the coordinate space represented by coordinates like keyboard caret position
 */
public enum TextEditorCoordinateSpace
{
	/**
	 * Caret position is specified in the coordinate space of the annotation's top, left corner during editing.
	 */
	LOCAL,

	/**
	 * Caret position is specified in canvas coordinates (Defined as the top, left hand corner being 0,0 when zoom is fit).
	 */
	CANVAS,

	/**
	 * Caret position is specified in screen coordinates (See coordinates in MotionEvent).
	 */
	SCREEN
}
