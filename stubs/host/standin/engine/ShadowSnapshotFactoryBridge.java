package standin.engine;

import com.norletor.bindings.kappprotocol.SnapshotFactoryBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the snapshot factory, which its loader and creator need alive.
 */
@Implements(SnapshotFactoryBridge.class)
public class ShadowSnapshotFactoryBridge {
    @Implementation
    protected static long createNativeHandle() {
        return Engine.handle(new Object());
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }
}
