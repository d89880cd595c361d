package standin.engine;

import com.norletor.bindings.smartgraphictypes.ConstStrokeTrajectoryListBridge;
import com.norletor.bindings.smartgraphictypes.StrokeTrajectoryListBridge;
import com.norletor.bindings.whiteboard.StrokeHistoryFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): a stroke history, the strokes added to it in order, and its key
 * frames: the strokes left once every eraser stroke has removed the pen strokes before it that
 * it touches (Strokes.keyFrame). Stroke lists are copies of what they were made from.
 */
public final class ShadowStrokeHistory {
    private ShadowStrokeHistory() {
    }

    private static long copyOf(Strokes.TrajectoryList list) {
        Strokes.TrajectoryList copy = new Strokes.TrajectoryList();
        copy.strokes.addAll(list.strokes);
        return Engine.handle(copy);
    }

    @Implements(StrokeHistoryFactory.class)
    public static class ShadowStrokeHistoryFactory {
        @Implementation
        protected static long createStrokeHistoryNativeHandle() {
            return Engine.handle(new Strokes.TrajectoryList());
        }
    }

    @Implements(className = "com.norletor.bindings.whiteboard.StrokeHistoryBridge")
    public static class ShadowStrokeHistoryBridge {
        @Implementation
        protected static void freeNativeHandle(long nativeHandle) {
            Engine.release(nativeHandle);
        }

        @Implementation
        protected static boolean isValid(long nativeHandle) {
            Engine.get(nativeHandle, Strokes.TrajectoryList.class);
            return true;
        }

        @Implementation
        protected static void addStrokes_StrokeTrajectoryList(long nativeHandle, long strokes) {
            Engine.get(nativeHandle, Strokes.TrajectoryList.class).strokes.addAll(Engine.get(strokes, Strokes.TrajectoryList.class).strokes);
        }

        @Implementation
        protected static void addStrokes_ConstStrokeTrajectoryList(long nativeHandle, long strokes) {
            addStrokes_StrokeTrajectoryList(nativeHandle, strokes);
        }

        @Implementation
        protected static long createStrokeKeyFrame(long nativeHandle) {
            Strokes.TrajectoryList keyFrame = new Strokes.TrajectoryList();
            keyFrame.strokes.addAll(Strokes.keyFrame(Engine.get(nativeHandle, Strokes.TrajectoryList.class).strokes));
            return Engine.handle(keyFrame);
        }
    }

    @Implements(className = "com.norletor.bindings.whiteboard.StrokeKeyFrameBridge")
    public static class ShadowStrokeKeyFrameBridge {
        @Implementation
        protected static void freeNativeHandle(long nativeHandle) {
            Engine.release(nativeHandle);
        }

        @Implementation
        protected static long getStrokes(long nativeHandle) {
            return copyOf(Engine.get(nativeHandle, Strokes.TrajectoryList.class));
        }
    }

    @Implements(StrokeTrajectoryListBridge.class)
    public static class ShadowStrokeTrajectoryListBridge {
        @Implementation
        protected static void freeNativeHandle(long nativeHandle) {
            Engine.release(nativeHandle);
        }
    }

    @Implements(ConstStrokeTrajectoryListBridge.class)
    public static class ShadowConstStrokeTrajectoryListBridge {
        @Implementation
        protected static void freeNativeHandle(long nativeHandle) {
            Engine.release(nativeHandle);
        }
    }
}
