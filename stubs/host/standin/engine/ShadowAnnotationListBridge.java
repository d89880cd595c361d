package standin.engine;

import com.norletor.bindings.whiteboard.AnnotationListBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Engine stand-in (see Engine): a list of annotations, as copies taken when it was made.
 */
@Implements(AnnotationListBridge.class)
public class ShadowAnnotationListBridge {
    @Implementation
    protected static long size(long nativeHandle) {
        return Engine.get(nativeHandle, Records.AnnotationList.class).annotations.size();
    }

    @Implementation
    protected static ArrayList<UUID> getAnnotationIds(long nativeHandle) {
        ArrayList<UUID> ids = new ArrayList<>();
        for (Records.Annotation annotation : Engine.get(nativeHandle, Records.AnnotationList.class).annotations) {
            ids.add(annotation.id);
        }
        return ids;
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }
}
