package com.norletor.commonframework.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.board.InputFilterHost;

@RunWith(RobolectricTestRunner.class)
public class SMARTOverlayMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void overlayChangesReachTheListenersUntilCleared() throws Exception {
        InputFilterHost host = InputFilterHost.install(app);
        // Looked up the way TouchListenerService does.
        SMARTOverlayMonitor monitor = new SMARTOverlayMonitor(
                ISMARTInputFilter.Stub.asInterface((IBinder) app.getSystemService("SMARTInputFilter")));
        AtomicInteger direct = new AtomicInteger();
        AtomicInteger posted = new AtomicInteger();
        SMARTOverlayMonitor.Listener onBinderThread = new SMARTOverlayMonitor.Listener(null) {
            @Override
            public void onOverlayWindowChanged() {
                direct.incrementAndGet();
            }
        };
        SMARTOverlayMonitor.Listener onMainThread = new SMARTOverlayMonitor.Listener(new Handler(Looper.getMainLooper())) {
            @Override
            public void onOverlayWindowChanged() {
                posted.incrementAndGet();
            }
        };
        monitor.setOverlayWindowListener(onBinderThread);
        monitor.setOverlayWindowListener(onMainThread);
        assertFalse(monitor.isAnyOverlayVisible());

        host.setOverlayVisible(true);
        assertTrue(monitor.isAnyOverlayVisible());
        assertEquals(1, direct.get());
        assertEquals(0, posted.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.get());

        monitor.clearOverlayWindowListener(onBinderThread);
        host.setOverlayVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitor.isAnyOverlayVisible());
        assertEquals(1, direct.get());
        assertEquals(2, posted.get());
    }

    @Test
    public void withoutTheServiceNoOverlayIsVisible() {
        SMARTOverlayMonitor monitor = new SMARTOverlayMonitor(null);
        monitor.setOverlayWindowListener(new SMARTOverlayMonitor.Listener(null) {
            @Override
            public void onOverlayWindowChanged() {
            }
        });
        assertFalse(monitor.isAnyOverlayVisible());
    }
}
