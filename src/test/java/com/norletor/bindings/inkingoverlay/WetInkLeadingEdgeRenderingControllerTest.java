package com.norletor.bindings.inkingoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.norletor.bindings.framebufferaccess.CVTEFramebufferAccessFacade;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.IWorkspace;
import com.norletor.bindings.whiteboard.SMARTToolSenseMetadataProvider;
import com.norletor.bindings.whiteboard.ToolChanger2Bridge;
import com.norletor.bindings.whiteboard.WhiteboardFactory;
import com.norletor.bindings.whiteboard.settings.IApplySettings;
import com.norletor.bindings.whiteboard.settings.ISettings;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.engine.Engine;
import standin.renvivex.RenvivexHosts;
import standin.renvivex.ShadowCvtRenderNativeInterface;

@RunWith(RobolectricTestRunner.class)
public class WetInkLeadingEdgeRenderingControllerTest {
    private Application mApp;

    @Before
    public void setUp() {
        // The board is read once per process: as in the render accelerator's tests, an Amlogic 982.
        ShadowSystemProperties.override("ro.cvte.ic", "982");
        mApp = RuntimeEnvironment.getApplication();
        RenvivexHosts.install(mApp);
        Engine.install();
    }

    private static MotionEvent finger(int action, float x, float y) {
        return touch(MotionEvent.TOOL_TYPE_FINGER, action, x, y);
    }

    private static MotionEvent touch(int toolType, int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        return MotionEvent.obtain(0, 10, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Held, since a collected workspace frees its tool properties query. */
    private IWhiteboard whiteboard;
    private ToolChanger2Bridge toolChanger;
    private CVTEFramebufferAccessFacade framebuffer;

    /**
     * A controller on the framebuffer facade drawing with the pens of a new workspace's tools.
     */
    private WetInkLeadingEdgeRenderingController controller() {
        whiteboard = WhiteboardFactory.createWhiteboardWithCustomMethodRunner(Runnable::run);
        ISettings settings = whiteboard.getSettings();
        settings.getApplySettings().applySetting(IApplySettings.DISPLAY_PIXEL_DENSITY, 1f);
        IWorkspace workspace = whiteboard.getWorkspace();
        CWBInternalStatesAdapter pens = new CWBInternalStatesAdapter(settings.getPanZoomSettings(), workspace.getToolPropertiesQuery());
        toolChanger = (ToolChanger2Bridge) workspace.getToolChanger2();
        toolChanger.addListener(pens);

        framebuffer = CVTEFramebufferAccessFacade.initialize(mApp, false);
        assertTrue(framebuffer.isInitialized());
        WetInkLeadingEdgeNativeRenderer leadingEdge = new WetInkLeadingEdgeNativeRenderer(pens, framebuffer.getFramebufferCoordinateMapper(),
                settings.getHardwareToolSettings(), settings.getRenderingSettings(), new AtomicReference<>());
        WetInkLeadingEdgeRenderingController controller = new WetInkLeadingEdgeRenderingController(
                new WetInkLeadingEdgeDirectFramebufferRenderer(framebuffer), leadingEdge, leadingEdge, () -> false,
                new Handler(Looper.getMainLooper()), Runnable::run);
        controller.setProvider(new SMARTToolSenseMetadataProvider());
        return controller;
    }

    @Test
    public void fingerStrokeIsDrawnOnTheFramebufferLayerAndClearedAfterTheUp() {
        WetInkLeadingEdgeRenderingController controller = controller();
        toolChanger.switchTouchToolProperties(new PenProperties(0, Color.RED, 4f));
        int[] viewLocation = {10, 20};

        controller.onTouchEvent(finger(MotionEvent.ACTION_DOWN, 100, 100), viewLocation, 500, 400);
        controller.render();
        controller.onTouchEvent(finger(MotionEvent.ACTION_MOVE, 140, 130), viewLocation, 500, 400);
        controller.render();
        assertTrue(controller.isActive());
        Bitmap layer = ShadowCvtRenderNativeInterface.layers.get(0);
        Point position = ShadowCvtRenderNativeInterface.layerPositions.get(0);
        assertEquals(new Rect(position.x, position.y, position.x + layer.getWidth(), position.y + layer.getHeight()),
                ShadowCvtRenderNativeInterface.renderedRects.get(1));
        assertTrue(new Rect(position.x, position.y, position.x + layer.getWidth(), position.y + layer.getHeight()).contains(150, 150));
        assertTrue(ShadowCvtRenderNativeInterface.inFrame);

        controller.onTouchEvent(finger(MotionEvent.ACTION_UP, 140, 130), viewLocation, 500, 400);
        controller.render();
        assertTrue(ShadowCvtRenderNativeInterface.inFrame);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(ShadowCvtRenderNativeInterface.inFrame);
        assertFalse(ShadowCvtRenderNativeInterface.layers.containsKey(0));
        framebuffer.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stylusStrokeIsDrawnWithThePenOfItsTool() {
        WetInkLeadingEdgeRenderingController controller = controller();
        toolChanger.setHardwareToolProperties(new ToolID(ToolType.Pen, PreferredToolColorIndex.Black), new PenProperties(0, Color.BLUE, 6f));

        controller.onTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.ACTION_DOWN, 100, 100), new int[2], 500, 400);
        controller.render();
        controller.onTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.ACTION_MOVE, 160, 100), new int[2], 500, 400);
        controller.render();

        Bitmap layer = ShadowCvtRenderNativeInterface.layers.get(0);
        Point position = ShadowCvtRenderNativeInterface.layerPositions.get(0);
        assertEquals(Color.BLUE, layer.getPixel(130 - position.x, 100 - position.y));
        // The pen's thickness of 6 with a pixel's margin on each side.
        assertEquals(8, layer.getHeight());
        framebuffer.destroy();
    }
}
