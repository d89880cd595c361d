package standin.engine;

import com.norletor.bindings.whiteboard.document.PageMetadataChangeHintBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): what changed in a page's metadata, as a document change reports
 * it. A new page changes all of it.
 */
@Implements(PageMetadataChangeHintBridge.class)
public class ShadowPageMetadataChangeHintBridge {
    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static boolean isScreenShadeChange(long nativeHandle) {
        return Engine.get(nativeHandle, Records.ChangeHint.class).screenShade;
    }

    @Implementation
    protected static boolean isSizeChange(long nativeHandle) {
        return Engine.get(nativeHandle, Records.ChangeHint.class).size;
    }

    @Implementation
    protected static boolean isTitleChange(long nativeHandle) {
        return Engine.get(nativeHandle, Records.ChangeHint.class).title;
    }
}
