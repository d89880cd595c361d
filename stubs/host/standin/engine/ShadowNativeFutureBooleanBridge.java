package standin.engine;

import com.norletor.bindings.whiteboard.NativeFutureBooleanBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): a boolean result of the engine. The stand-in's work is done when
 * the future is made, so it is always done.
 */
@Implements(NativeFutureBooleanBridge.class)
public class ShadowNativeFutureBooleanBridge {
    @Implementation
    protected static void freeNativeHandle(long lnativeHandle) {
        Engine.release(lnativeHandle);
    }

    @Implementation
    protected static boolean isDone(long _nativeHandle) {
        Engine.get(_nativeHandle, Boolean.class);
        return true;
    }

    @Implementation
    protected static boolean get(long _nativeHandle) {
        return Engine.get(_nativeHandle, Boolean.class);
    }

    @Implementation
    protected static boolean getWithTimeout(long _nativeHandle, long milliseconds) {
        return Engine.get(_nativeHandle, Boolean.class);
    }
}
