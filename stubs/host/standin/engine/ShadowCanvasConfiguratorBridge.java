package standin.engine;

import android.graphics.RectF;

import com.norletor.bindings.whiteboard.CanvasConfiguratorBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the canvas bounds of a workspace, as its configurator sets them.
 */
@Implements(CanvasConfiguratorBridge.class)
public class ShadowCanvasConfiguratorBridge {
    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static void setBounds(long nativeHandle, float left, float top, float width, float height) {
        Engine.get(nativeHandle, Workspace.class).bounds = new RectF(left, top, left + width, top + height);
    }

    @Implementation
    protected static void setBoundsCornerQuality(long nativeHandle, float radius, int pointsPerArc) {
        Workspace workspace = Engine.get(nativeHandle, Workspace.class);
        workspace.boundsCornerRadius = radius;
        workspace.boundsPointsPerArc = pointsPerArc;
    }

    @Implementation
    protected static void setBoundsVisible(long nativeHandle, boolean visible) {
        Engine.get(nativeHandle, Workspace.class).boundsVisible = visible;
    }
}
