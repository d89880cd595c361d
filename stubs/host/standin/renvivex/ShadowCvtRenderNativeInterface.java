package standin.renvivex;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.renvivex.easinote.accelerator.base.CvtRenderNativeInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the board vendor's native render accelerator, libaccelerator_base. It keeps the
 * state the calls set (the engine, the framebuffer, the layers, whether rendering is enabled,
 * the frames and rects rendered) so that what the Java side asks for comes back from what it
 * stored. No drawing. Init succeeds for a named engine and a framebuffer of positive size.
 */
@Implements(CvtRenderNativeInterface.class)
public class ShadowCvtRenderNativeInterface {
    public static boolean initialized;
    public static String engineName;
    public static int framebufferWidth;
    public static int framebufferHeight;
    public static int owner;
    public static boolean transparentMode;
    public static boolean renderEnabled;
    public static boolean locked;
    public static boolean inFrame;
    public static int framesPrepared;
    public static int framesFinished;
    public static final Map<Integer, Bitmap> layers = new TreeMap<>();
    public static final Map<Integer, Point> layerPositions = new TreeMap<>();
    public static final List<Rect> renderedRects = new ArrayList<>();
    public static int cleanCount;
    public static volatile Bitmap eyeCareLayer;
    public static volatile int eyeCareAlpha;
    public static int connectType;
    public static long framebufferAddress;

    @Resetter
    public static void reset() {
        initialized = false;
        engineName = null;
        framebufferWidth = framebufferHeight = owner = 0;
        transparentMode = renderEnabled = locked = inFrame = false;
        framesPrepared = framesFinished = cleanCount = 0;
        layers.clear();
        layerPositions.clear();
        renderedRects.clear();
        eyeCareLayer = null;
        eyeCareAlpha = 0;
        connectType = 0;
        framebufferAddress = 0;
    }

    @Implementation
    protected static boolean init(String inContext, boolean inEnableTransparent, boolean inEnableHwCursor, int inScreenWidth, int inScreenHeight, int inStride, String inAssetsDir, int inWordMaxBufferHeight) {
        initialized = inContext != null && !inContext.isEmpty() && inScreenWidth > 0 && inScreenHeight > 0;
        if (initialized) {
            engineName = inContext;
            framebufferWidth = inScreenWidth;
            framebufferHeight = inScreenHeight;
            owner = inWordMaxBufferHeight;
        }
        return initialized;
    }

    @Implementation
    protected static void destroy(int layerIndex) {
        if (initialized && layerIndex == owner) {
            reset();
        }
    }

    @Implementation
    protected static void prepareToRender() {
        inFrame = true;
        framesPrepared++;
    }

    @Implementation
    protected static void finishRender() {
        inFrame = false;
        framesFinished++;
    }

    @Implementation
    protected static void lock() {
        locked = true;
    }

    @Implementation
    protected static void unlock() {
        locked = false;
    }

    @Implementation
    protected static void render(int layerIndex, Rect renderRect, boolean needWait) {
        if (renderEnabled && layers.containsKey(layerIndex)) {
            renderedRects.add(new Rect(renderRect));
        }
    }

    @Implementation
    protected static void setConnectType(int type) {
        connectType = type;
    }

    @Implementation
    protected static boolean setLayerRenderBounds(int layerIndex, Rect region) {
        return layers.containsKey(layerIndex);
    }

    @Implementation
    protected static void setRenderBounds(Rect rect) {
    }

    @Implementation
    protected static boolean setPagerEyeCareLayer(Bitmap bitmapBack, boolean deleteBitmapAfterLoad, int pagerEyeCareIndex) {
        eyeCareLayer = bitmapBack;
        eyeCareAlpha = pagerEyeCareIndex;
        return initialized;
    }

    @Implementation
    protected static boolean removePagerEyeCareLayer() {
        boolean had = eyeCareLayer != null;
        eyeCareLayer = null;
        return had;
    }

    @Implementation
    protected static boolean setLayer(int index, int x, int y, Bitmap bitmapBack) {
        if (!initialized) {
            return false;
        }
        layers.put(index, bitmapBack);
        layerPositions.put(index, new Point(x, y));
        return true;
    }

    @Implementation
    protected static void setRenderAreaForPlayer(int layerIndex, Rect rect) {
    }

    @Implementation
    protected static boolean recycleLayer(int layerIndex) {
        layerPositions.remove(layerIndex);
        return layers.remove(layerIndex) != null;
    }

    @Implementation
    protected static void reIndexLayer(int sIndex, int tIndex) {
        if (layers.containsKey(sIndex)) {
            layers.put(tIndex, layers.remove(sIndex));
            layerPositions.put(tIndex, layerPositions.remove(sIndex));
        }
    }

    @Implementation
    protected static void setFBAddr(long addrFB) {
        framebufferAddress = addrFB;
    }

    @Implementation
    protected static void setColorMatrix(float[] mat) {
    }

    @Implementation
    protected static void setEnableTransparentMode(boolean enableTransparentMode) {
        transparentMode = enableTransparentMode;
    }

    @Implementation
    protected static void clean(Rect region) {
        cleanCount++;
    }

    @Implementation
    protected static void drawBitmapToFullScreen(Bitmap bitmap) {
    }

    @Implementation
    protected static void setForbidRenderLocation(List<Rect> rects) {
    }

    @Implementation
    protected static void enableHwCursorMode(boolean mode) {
    }

    /**
     * Rendering can be enabled only once initialized.
     */
    @Implementation
    protected static boolean enableRender(boolean flag) {
        renderEnabled = flag && initialized;
        return renderEnabled == flag;
    }

    @Implementation
    protected static void setDRMConntectorID(int id) {
    }

    @Implementation
    protected static void setDRMCrtcID(int id) {
    }

    @Implementation
    protected static void initEraserMode(int width, int height) {
    }

    @Implementation
    protected static void setEraserMode(boolean open, int x, int y) {
    }

    @Implementation
    protected static void renderEraser(Rect rect, Rect ereaseRect) {
        if (renderEnabled) {
            renderedRects.add(new Rect(rect));
        }
    }
}
