/*
 * Connects an input method to the whiteboard text editor: committed text goes into the base
 * class's editable and is also forwarded to the editor, and the Done action ends editing.
 */
package com.norletor.bindings.whiteboard;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

public class TextEditorInputConnection extends BaseInputConnection
{
	static String LOG_TAG = "WhiteboardBridge";

	public TextEditorInputConnection(View targetView)
	{
		// Passing true asks BaseInputConnection to act as a full editor that keeps its own
		// Editable.
		super(targetView, true);
	}

	public void setTextEditor(ITextEditor wbTextEditor)
	{
		_wbTextEditor = wbTextEditor;
	}

	@Override public boolean performEditorAction (int editorAction)
	{
		// Done is consumed and returns true even when no editor is set; any other action falls
		// through to the base class.
		if(editorAction == EditorInfo.IME_ACTION_DONE)
		{
			if(_wbTextEditor != null)
			{
				_wbTextEditor.endEditing();
			}
			return true;
		}
		else
		{
			return super.performEditorAction(editorAction);
		}
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		if (DebugLogging.enabled())
		{
			Log.d(LOG_TAG, String.format("TextEditorInputConnection.commitText: %s %d", text, newCursorPosition));
		}

		// The base class commits first, and its result is returned whatever the editor does.
		boolean ret = super.commitText(text, newCursorPosition);

		if(null != _wbTextEditor)
		{
			// Copies the CharSequence into a String for insertText; the Future returned by
			// insertText is not awaited.
			StringBuilder builder = new StringBuilder(text.length()).append(text);
			_wbTextEditor.insertText(builder.toString());
		}

		return ret;
	}

	ITextEditor _wbTextEditor;
}
