package standin.engine;

import com.norletor.bindings.kappprotocol.SnapshotCreatorBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;

/**
 * Engine stand-in (see Engine): encodes stroke lists as ink-protocol streams (Strokes), read back
 * through a message stream.
 */
@Implements(SnapshotCreatorBridge.class)
public class ShadowSnapshotCreatorBridge {
    @Implementation
    protected static long createNativeHandle(long snapshotFactoryNativeHandle) {
        Engine.get(snapshotFactoryNativeHandle, Object.class);
        return Engine.handle(new Object());
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static long encode(long snapshotCreatorNativeHandle, long strokeTrajectoryListNativeHandle) {
        Engine.get(snapshotCreatorNativeHandle, Object.class);
        byte[] bytes = Strokes.encode(Engine.get(strokeTrajectoryListNativeHandle, Strokes.TrajectoryList.class).strokes);
        return Engine.handle(new ByteArrayInputStream(bytes));
    }

    @Implementation
    protected static long encodeConstStrokeTrajectoryList(long snapshotCreatorNativeHandle, long strokeTrajectoryListNativeHandle) {
        return encode(snapshotCreatorNativeHandle, strokeTrajectoryListNativeHandle);
    }
}
