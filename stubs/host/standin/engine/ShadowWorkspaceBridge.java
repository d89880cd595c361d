package standin.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.norletor.bindings.whiteboard.BitmapBridge;
import com.norletor.bindings.whiteboard.WorkspaceBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Engine stand-in (see Engine): a whiteboard's workspace. Its configurator, tool changer, tool
 * properties query and input sink handles lead to the same workspace. Drawing a frame draws
 * nothing; it only takes the area changed since the last frame as the last redraw rectangle.
 */
@Implements(WorkspaceBridge.class)
public class ShadowWorkspaceBridge {
    private static Workspace workspace(long nativeHandle) {
        return Engine.get(nativeHandle, Workspace.class);
    }

    private static long facet(long nativeHandle) {
        return Engine.handle(workspace(nativeHandle));
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static long getInputSink(long nativeHandle) {
        return facet(nativeHandle);
    }

    @Implementation
    protected static long getCanvasConfigurator(long nativeHandle) {
        return facet(nativeHandle);
    }

    @Implementation
    protected static long getToolChanger2(long nativeHandle) {
        return facet(nativeHandle);
    }

    @Implementation
    protected static long getToolPropertiesQuery(long nativeHandle) {
        return facet(nativeHandle);
    }

    @Implementation
    protected static RectF getCurrentViewportInCanvasCoordinate(long nativeHandle) {
        return new RectF(workspace(nativeHandle).viewport);
    }

    @Implementation
    protected static void clear(long nativeHandle) {
        workspace(nativeHandle).clear();
    }

    /**
     * The engine reads the bitmap out of the bridge; null removes the background image.
     */
    @Implementation
    protected static void setCanvasBackgroundImage(long nativeHandle, BitmapBridge image) throws ReflectiveOperationException {
        Bitmap bitmap = null;
        if (image != null) {
            Field field = BitmapBridge.class.getDeclaredField("_bitmap");
            field.setAccessible(true);
            bitmap = (Bitmap) field.get(image);
        }
        workspace(nativeHandle).backgroundImage = bitmap;
    }

    @Implementation
    protected static void setGridVisibility(long nativeHandle, boolean visible) {
        workspace(nativeHandle).gridVisible = visible;
    }

    @Implementation
    protected static boolean switchPage(long nativeHandle, long pageIdMsb, long pageIdLsb) {
        return workspace(nativeHandle).switchPage(new UUID(pageIdMsb, pageIdLsb));
    }

    @Implementation
    protected static String getCurrentPageId(long nativeHandle) {
        UUID pageId = workspace(nativeHandle).currentPageId;
        return pageId == null ? null : pageId.toString();
    }

    @Implementation
    protected static long getActiveAnnotations(long nativeHandle) {
        return Engine.handle(workspace(nativeHandle).activeAnnotations());
    }

    @Implementation
    protected static RectF getLastRedrawRect(long nativeHandle) {
        return new RectF(workspace(nativeHandle).lastDrawnRect);
    }

    @Implementation
    protected static void setViewportRect(long nativeHandle, int x, int y, int width, int height) {
        workspace(nativeHandle).viewport = new RectF(x, y, x + width, y + height);
    }

    @Implementation
    protected static void drawCanvasToPrimarySurface(long nativeHandle) {
        Workspace workspace = workspace(nativeHandle);
        workspace.lastDrawnRect = workspace.lastRedrawRect;
        workspace.lastRedrawRect = new RectF();
        workspace.framesDrawn++;
    }
}
