package com.renvivex.easinote.accelerator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.renvivex.RenvivexHosts;
import standin.renvivex.ShadowCvtRenderNativeInterface;

@RunWith(RobolectricTestRunner.class)
public class CvtRenderAcceleratorManagerTest {
    private Application mApp;

    @Before
    public void setUp() {
        // The board is read once per process: every test here runs on an Amlogic 982 board.
        ShadowSystemProperties.override("ro.cvte.ic", "982");
        mApp = RuntimeEnvironment.getApplication();
        RenvivexHosts.install(mApp);
    }

    @Test
    public void factoryGivesTheManagerForTheTypeAsked() {
        assertTrue(RenderAcceleratorManagerFactory.isCVTPlatformSupport());
        IRenderAcceleratorManager cvt = RenderAcceleratorManagerFactory.getRenderAcceleratorManagerByType(RenderAcceleratorManagerFactory.AcceleratorType.CVTRender);
        assertTrue(cvt instanceof CvtRenderAcceleratorManager);
        assertSame(cvt, RenderAcceleratorManagerFactory.getRenderAcceleratorManagerByType(RenderAcceleratorManagerFactory.AcceleratorType.CVTRender));
        assertSame(cvt, RenderAcceleratorManagerFactory.getCurrentRenderAcceleratorManager());
        IRenderAcceleratorManager fallback = RenderAcceleratorManagerFactory.getRenderAcceleratorManagerByType(null);
        assertTrue(fallback instanceof DefaultRenderAcceleratorManager);
        assertSame(fallback, RenderAcceleratorManagerFactory.getCurrentRenderAcceleratorManager());
        assertFalse(RenderAcceleratorManagerFactory.isPlatformNeedFreeze());
    }

    @Test
    public void managerGoesThroughInitLayerRenderAndDestroy() throws Exception {
        IRenderAcceleratorManager manager = RenderAcceleratorManagerFactory.getRenderAcceleratorManagerByType(RenderAcceleratorManagerFactory.AcceleratorType.CVTRender);
        Bitmap layer = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        assertFalse(manager.setLayer(0, 5, 6, layer) && manager.render(new Rect(0, 0, 10, 10)));

        File paper = new File(mApp.getCacheDir(), "paper.png");
        try (FileOutputStream out = new FileOutputStream(paper)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RenvivexHosts.osService.putValue("key_paper_drawable_path", paper.getPath());
        RenvivexHosts.osService.putValue("key_paper_mode_alpha", "50");

        assertTrue(manager.init(RenderAcceleratorManagerConfig.obtain(mApp).setScreenFreeze(false)));
        assertEquals(StateCode.INIT_SUCCESS, manager.getCurrentStateCode());
        assertEquals("amlogic", ShadowCvtRenderNativeInterface.engineName);
        assertEquals(mApp.getResources().getDisplayMetrics().widthPixels, ShadowCvtRenderNativeInterface.framebufferWidth);
        assertFalse(manager.render(new Rect(0, 0, 10, 10)));
        // The paper eye-care layer is read from the OS-service provider in the background.
        for (int i = 0; i < 500 && ShadowCvtRenderNativeInterface.eyeCareLayer == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(128, ShadowCvtRenderNativeInterface.eyeCareAlpha);

        assertTrue(manager.setLayer(0, 5, 6, layer));
        assertEquals(StateCode.HAD_SET_LAYER, manager.getCurrentStateCode());
        assertEquals(new Point(5, 6), ShadowCvtRenderNativeInterface.layerPositions.get(0));
        assertTrue(manager.setRenderable(true));
        assertTrue(manager.prepareToRender());
        assertTrue(manager.render(new Rect(1, 2, 11, 12)));
        assertFalse(manager.render(new Rect()));
        assertTrue(manager.finishRender());
        assertTrue(ShadowCvtRenderNativeInterface.renderEnabled);
        assertEquals(1, ShadowCvtRenderNativeInterface.framesFinished);
        assertEquals(new Rect(1, 2, 11, 12), ShadowCvtRenderNativeInterface.renderedRects.get(0));

        assertTrue(manager.setRenderable(false));
        assertEquals(StateCode.HAD_SET_LAYER, manager.getCurrentStateCode());
        assertEquals(1, ShadowCvtRenderNativeInterface.cleanCount);
        assertTrue(manager.destroy());
        assertEquals(StateCode.DESTROYED, manager.getCurrentStateCode());
        assertFalse(ShadowCvtRenderNativeInterface.initialized);
        assertNull(manager.getContext());
        assertFalse(manager.destroy());
    }
}
