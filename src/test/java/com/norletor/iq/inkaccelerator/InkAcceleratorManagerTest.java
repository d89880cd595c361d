package com.norletor.iq.inkaccelerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norletor.iq.inkaccelerator.proxy.InkAcceleratorService;
import com.norletor.iq.inkaccelerator.proxy.StateQuery;
import com.norletor.iq.inkaccelerator.proxy.UniqueCanvas;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iq.IqHosts;

@RunWith(RobolectricTestRunner.class)
public class InkAcceleratorManagerTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        IqHosts.install(mApp);
    }

    @Test
    public void stateQueriesAndUniqueCanvasDrawCallsComplete() throws Exception {
        IqHosts.inkAccelerator.setFramebuffer(true, new Point(3840, 2160), 2f);
        InkAcceleratorManager manager = new InkAcceleratorManager(mApp);
        assertSame(manager, IqHosts.await(manager.open()));
        InkAcceleratorService service = IqHosts.await(manager.createInkAcceleratorService());

        StateQuery state = service.getStateQuery();
        assertTrue(IqHosts.await(state.isInitialized()));
        assertEquals(new Point(3840, 2160), IqHosts.await(state.getFramebufferSize()));
        assertEquals(2f, IqHosts.await(state.getFramebufferScaling()), 0f);

        UniqueCanvas canvas = IqHosts.await(service.getUniqueCanvas());
        Bitmap ink = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        IqHosts.await(canvas.drawBitmap(new Point(10, 20), ink, new Rect(0, 0, 8, 4)));
        canvas.drawConvexPolygons(new PolygonsF(new float[] {0, 0, 4, 0, 0, 4}, new int[] {3}, new RectF(0, 0, 4, 4)), Color.valueOf(Color.RED));
        canvas.clear(new Rect(1, 2, 3, 4));
        canvas.clearScreen();
        service.reinitializeDisplayControllerFramebuffer();

        ExecutionException taken = assertThrows(ExecutionException.class, () -> IqHosts.await(service.getUniqueCanvas()));
        assertTrue(taken.getCause() instanceof RuntimeException);
        canvas.release();
        assertNull(IqHosts.inkAccelerator.getCanvasOwner());
        assertEquals(Arrays.asList("drawBitmap:8x4@10,20", "drawConvexPolygons:1", "clear:[1,2][3,4]", "clearScreen", "release"),
                IqHosts.inkAccelerator.getCanvasCalls());
        assertEquals(1, IqHosts.inkAccelerator.getFramebufferInitializations());

        manager.close();
        manager.destroy();
        assertThrows(ExecutionException.class, () -> IqHosts.await(manager.open()));
    }

    @Test
    public void noCanvasUntilTheFramebufferIsInitialized() throws Exception {
        InkAcceleratorManager manager = new InkAcceleratorManager(mApp);
        InkAcceleratorService service = IqHosts.await(manager.createInkAcceleratorService());

        assertFalse(IqHosts.await(service.getStateQuery().isInitialized()));
        assertThrows(ExecutionException.class, () -> IqHosts.await(service.getUniqueCanvas()));
    }
}
