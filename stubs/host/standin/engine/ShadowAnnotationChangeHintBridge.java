package standin.engine;

import com.norletor.bindings.whiteboard.document.AnnotationChangeHintBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): what happened to an annotation, as a document change reports it.
 */
@Implements(AnnotationChangeHintBridge.class)
public class ShadowAnnotationChangeHintBridge {
    @Implementation
    protected static boolean isAdded(long nativehandle) {
        return Engine.get(nativehandle, Records.ChangeHint.class).added;
    }

    @Implementation
    protected static boolean isModified(long nativehandle) {
        return Engine.get(nativehandle, Records.ChangeHint.class).modified;
    }

    @Implementation
    protected static boolean isRemoved(long nativehandle) {
        return Engine.get(nativehandle, Records.ChangeHint.class).removed;
    }

    @Implementation
    protected static boolean isGroupMember(long nativehandle) {
        Engine.get(nativehandle, Records.ChangeHint.class);
        return false;
    }

    @Implementation
    protected static void freeNativeHandle(long nativehandle) {
        Engine.release(nativehandle);
    }
}
