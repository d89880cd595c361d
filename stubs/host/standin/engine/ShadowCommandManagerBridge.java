package standin.engine;

import com.norletor.bindings.whiteboard.document.CommandManagerBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the document's undo stack, counted as the changes made with
 * addToUndoRedoStack. Nothing is undone here: undo and redo are natives no job calls.
 */
@Implements(CommandManagerBridge.class)
public class ShadowCommandManagerBridge {
    @Implementation
    protected static boolean canUndo(long nativehandle) {
        return Engine.get(nativehandle, Board.Document.class).undoableChanges > 0;
    }

    @Implementation
    protected static void clearUndoRedoStack(long nativehandle) {
        Engine.get(nativehandle, Board.Document.class).undoableChanges = 0;
    }

    @Implementation
    protected static void freeNativeHandle(long nativehandle) {
        Engine.release(nativehandle);
    }
}
