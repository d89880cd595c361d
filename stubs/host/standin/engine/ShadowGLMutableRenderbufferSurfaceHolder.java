package standin.engine;

import android.view.SurfaceHolder;

import com.norletor.bindings.eglhelper.GLMutableRenderbufferSurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the native side of an EGL surface holder. It keeps the surface
 * it is told of (holder, whether it exists, format and size, how often it changed); no EGL
 * context is made.
 */
@Implements(GLMutableRenderbufferSurfaceHolder.class)
public class ShadowGLMutableRenderbufferSurfaceHolder {
    static final class Surface {
        SurfaceHolder holder;
        boolean created;
        int format;
        int width;
        int height;
        int changes;
    }

    private static Surface surface(long nativeHandle) {
        return Engine.get(nativeHandle, Surface.class);
    }

    @Implementation
    protected static long createNativeHandle() {
        return Engine.handle(new Surface());
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static void surfaceCreated(long nativeHandle, SurfaceHolder holder) {
        Surface surface = surface(nativeHandle);
        surface.holder = holder;
        surface.created = true;
    }

    @Implementation
    protected static void surfaceDestroyed(long nativeHandle, SurfaceHolder holder) {
        Surface surface = surface(nativeHandle);
        surface.created = false;
        surface.holder = null;
    }

    @Implementation
    protected static void surfaceChanged(long nativeHandle, SurfaceHolder holder, int format, int width, int height) {
        Surface surface = surface(nativeHandle);
        surface.holder = holder;
        surface.format = format;
        surface.width = width;
        surface.height = height;
        surface.changes++;
    }
}
