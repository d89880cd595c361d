/*
 * Callbacks to show the soft keyboard near a caret, or hide it.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ISoftKeyboardActivator
{
	void showSoftKeyboard(PointF caret_pos);
	void hideSoftKeyboard();
}
