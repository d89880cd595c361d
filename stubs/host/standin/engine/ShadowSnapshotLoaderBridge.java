package standin.engine;

import com.norletor.bindings.kappprotocol.SnapshotLoaderBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Engine stand-in (see Engine): loads ink-protocol streams. What is loaded between begin and end
 * is decoded at the end into the strokes the loader enumerates.
 */
@Implements(SnapshotLoaderBridge.class)
public class ShadowSnapshotLoaderBridge {
    private static final class Loader {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Strokes.TrajectoryList strokes = new Strokes.TrajectoryList();
    }

    @Implementation
    protected static long createNativeHandle(long snapshotFactoryNativeHandle) {
        Engine.get(snapshotFactoryNativeHandle, Object.class);
        return Engine.handle(new Loader());
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static void beginLoading(long nativeHandle) {
        Engine.get(nativeHandle, Loader.class).bytes.reset();
    }

    @Implementation
    protected static void load(long nativeHandle, InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            Engine.get(nativeHandle, Loader.class).bytes.write(buffer, 0, read);
        }
    }

    @Implementation
    protected static void endLoading(long nativeHandle) {
        Loader loader = Engine.get(nativeHandle, Loader.class);
        loader.strokes = new Strokes.TrajectoryList();
        loader.strokes.strokes.addAll(Strokes.decode(loader.bytes.toByteArray()));
    }

    @Implementation
    protected static long enumerateStrokeTrajectory(long nativeHandle) {
        Strokes.TrajectoryList list = new Strokes.TrajectoryList();
        list.strokes.addAll(Engine.get(nativeHandle, Loader.class).strokes.strokes);
        return Engine.handle(list);
    }
}
