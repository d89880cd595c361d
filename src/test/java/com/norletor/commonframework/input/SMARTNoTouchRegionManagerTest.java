package com.norletor.commonframework.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.board.NoTouchRegionHost;

@RunWith(RobolectricTestRunner.class)
public class SMARTNoTouchRegionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theViewsBoundsAreTheRegionUntilClearedOrTheViewLeavesItsWindow() {
        NoTouchRegionHost host = NoTouchRegionHost.install(app);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        FrameLayout root = new FrameLayout(app);
        View spotlight = new View(app);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(30, 40);
        params.leftMargin = 10;
        params.topMargin = 20;
        root.addView(spotlight, params);
        windowManager.addView(root, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                0, PixelFormat.TRANSLUCENT));
        shadowOf(Looper.getMainLooper()).idle();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        SMARTNoTouchRegionManager manager = SMARTNoTouchRegionManager.create(app, spotlight);

        manager.setNoTouchRegion(SMARTNoTouchRegionManager.getViewRegion(spotlight));
        assertTrue(host.contains(origin[0] + 10, origin[1] + 20));
        assertTrue(host.contains(origin[0] + 39, origin[1] + 59));
        assertFalse(host.contains(origin[0] + 40, origin[1] + 20));
        manager.setNoTouchRegion(NoTouchRegion.EMPTY);
        assertFalse(host.contains(origin[0] + 10, origin[1] + 20));

        manager.setNoTouchRegion(SMARTNoTouchRegionManager.getViewRegion(spotlight));
        windowManager.removeView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.contains(origin[0] + 10, origin[1] + 20));
    }
}
