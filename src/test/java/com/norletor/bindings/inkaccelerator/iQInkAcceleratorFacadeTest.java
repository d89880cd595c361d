package com.norletor.bindings.inkaccelerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.norletor.bindings.inkingoverlay.IWetInkLeadingEdgeDirectFramebufferRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.iq.IqHosts;

@RunWith(RobolectricTestRunner.class)
public class iQInkAcceleratorFacadeTest {
    @Test
    public void connectsToTheAcceleratorAndDrawsOnItsUniqueCanvas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IqHosts.install(app);
        IqHosts.inkAccelerator.setFramebuffer(true, new Point(3840, 2160), 2f);

        iQInkAcceleratorFacade facade = new iQInkAcceleratorFacade(app, Runnable::run);
        assertTrue(IqHosts.await(facade.isSupported()));
        iQInkAcceleratorFacade.UniqueCanvasPayload payload = IqHosts.await(facade.initializeUniqueCanvasAsync());
        assertTrue(payload.isInitialized);
        assertEquals(2f, payload.framebufferScaling, 0);
        assertEquals(20f, facade.getDirectFramebufferCoordinateMapper().mapToFramebuffer(10f), 0);

        IWetInkLeadingEdgeDirectFramebufferRenderer renderer = facade.getFramebufferRenderer();
        assertTrue(renderer.isActive());
        renderer.renderBitmap(null, new RectF(100.4f, 50, 108.5f, 54), 100, 50, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        renderer.clearBitmap(null, new RectF(100, 50, 108, 54), 100, 50);
        for (int i = 0; i < 100 && IqHosts.inkAccelerator.getCanvasCalls().size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("drawBitmap:8x4@100,50", "clear:[100,50][108,54]"), IqHosts.inkAccelerator.getCanvasCalls());

        facade.releaseCanvas();
        assertFalse(renderer.isActive());
        assertNull(IqHosts.inkAccelerator.getCanvasOwner());
        facade.disconnect();
    }
}
