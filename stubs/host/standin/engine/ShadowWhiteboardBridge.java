package standin.engine;

import com.norletor.bindings.whiteboard.WhiteboardBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in (see Engine): a whiteboard and the handles of its parts. Settings, document,
 * workspace and page preview handles all lead to the whiteboard's own objects.
 */
@Implements(WhiteboardBridge.class)
public class ShadowWhiteboardBridge {
    /**
     * Each test starts with an engine holding no objects.
     */
    @Resetter
    public static void reset() {
        Engine.install();
    }

    @Implementation
    protected static long createNativeHandle() {
        return Engine.handle(new Board());
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static void releaseWorkspace(long nativeHandle) {
        Engine.get(nativeHandle, Board.class).workspace = null;
    }

    @Implementation
    protected static long getDocument(long nativeHandle) {
        return Engine.handle(Engine.get(nativeHandle, Board.class).document);
    }

    @Implementation
    protected static long getSettings(long nativeHandle) {
        return Engine.handle(Engine.get(nativeHandle, Board.class));
    }

    @Implementation
    protected static long getWorkspace(long nativeHandle) {
        return Engine.handle(Engine.get(nativeHandle, Board.class).workspace());
    }

    @Implementation
    protected static long getTestProbes(long nativeHandle) {
        Engine.get(nativeHandle, Board.class);
        return Engine.handle(new ShadowTestProbesBridge.Probes());
    }

    @Implementation
    protected static long getPagePreview(long nativeHandle) {
        return Engine.handle(Engine.get(nativeHandle, Board.class));
    }
}
