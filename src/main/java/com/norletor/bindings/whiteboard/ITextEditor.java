package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.view.KeyEvent;

import java.util.concurrent.Future;

/**
 * Every call returns a Future, so its effect or result holds only once that Future is done.
 */
public interface ITextEditor {
	//returns whether i can go ahead and start editing
	Future<Boolean> startEditing(IAnnotationList to_be_edited);
	/**
	 * Here the caret position is in screen coordinates; the next overload names the space through
	 * TextEditorCoordinateSpace.
	 */
	Future<Boolean> startEditing(IAnnotationList to_be_edited, PointF caret_position_in_screen_coordinate);
	Future<Boolean> startEditing(IAnnotationList to_be_edited, TextEditorCoordinateSpace coordinate_space, PointF caret_position);
	
	// Same as startEditing(), but starts editing in non-interactive mode. Cursor does not blink, keyboard does not come up,
	// instead the view has no sense of an active focus and user cannot interact with text. If an annotation is edited
	// in non-interactive mode, myscript edit box is still used, but the event listeners know not to bring up their
	// soft or physical keyboards. This is useful for text annotations that do not need a caret when being edited,
	// as they can remain as static, non-interactive text.
	Future<Boolean> startNoninteractiveEditing(IAnnotationList to_be_edited);
	Future<Boolean> startNoninteractiveEditing(IAnnotationList to_be_edited, PointF caret_position_in_screen_coordinate);
	Future<Boolean> startNoninteractiveEditing(IAnnotationList to_be_edited, TextEditorCoordinateSpace coordinate_space, PointF caret_position);

	/**
	 * for handling key events such as navigating left and right or moving by word unit left and right
	 * delete key has its own method
	 * this method should NOT be used for character and string insertion into editbox.
	 * @param event
	 */
	Future<Void> handleKeyboardEvent(KeyEvent event);

	/**
	 * For copy, cut, and paste shortcuts.
	 * @param event A key event handler.
	 */
	Future<Void> handleShortcutEvent(KeyEvent event); 

	//only for backward/forward deletion while edit box is blinking, no selection
	Future<Void> deleteText(IAnnotationList to_be_edited, PointF start_caret_position_in_screen, PointF end_caret_position_in_screen);
	/**
	 * Like the screen-coordinate overload, but both caret positions are in coordinate_space.
	 */
	Future<Void> deleteText(IAnnotationList to_be_edited, TextEditorCoordinateSpace coordinate_space, PointF start_caret_position, PointF end_caret_position);

	/**
	 * Positions are counted in letters, not in screen or canvas units.
	 */
	Future<Void> replaceText(int start_pos_in_letters, int end_pos_in_letters, String word);
	Future<Void> replaceAllText(String word);

	/**
	 * Use this, not handleKeyboardEvent, to put characters into the edit box.
	 */
	Future<Void> insertText(String word);

	Future<Boolean> isEditingInProgress();

	//ends editing, and request conversion if needed
	Future<Void> endEditing();

	//ends editing, and request conversion with selection if needed
	Future<Void> endEditingAndKeepSelection();

	Future<Void> addEventListener(ITextEditingEventListener listener);
}
