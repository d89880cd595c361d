package standin.engine;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): direct access to a bitmap's pixels, here the Bitmap itself.
 */
@Implements(className = "com.norletor.bindings.whiteboard.DirectAccessBitmapBridge")
public class ShadowDirectAccessBitmapBridge {
    @Implementation
    protected static long createNativeHandle(Bitmap bitmap) {
        return Engine.handle(bitmap);
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }
}
