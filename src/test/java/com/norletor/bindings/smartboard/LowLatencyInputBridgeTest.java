package com.norletor.bindings.smartboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.engine.Engine;
import standin.engine.ShadowLowLatencyInputBridge;

@RunWith(RobolectricTestRunner.class)
public class LowLatencyInputBridgeTest {
    @Before
    public void setUp() {
        Engine.install();
    }

    @Test
    public void scansTheBoardsDevicesRunsItsLoopAndStops() throws Exception {
        LowLatencyInputBridge bridge = new LowLatencyInputBridge();
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        bridge.configure(windowManager);
        Point display = new Point();
        windowManager.getDefaultDisplay().getRealSize(display);
        assertEquals(display, bridge.getDisplaySize());

        List<String> connected = new ArrayList<>();
        bridge.addListener(new IInputDeviceConnectionEventListener() {
            @Override
            public void onDeviceConnected(ConnectedArgs args) {
                connected.add(args.devicePath());
            }

            @Override
            public void onDeviceDisconnected(DisconnectedArgs args) {
                connected.remove(args.devicePath());
            }
        });
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        bridge.addListener((ITouchContactFrameListener) frame -> {
            frames.add(frame.getContactId(0) + " " + frame.getState(0) + " " + frame.getType(0) + " " + frame.getX(0) + "," + frame.getY(0));
            frame.recycle();
        });

        assertEquals(0, bridge.scanDevices());
        assertFalse(bridge.startProcessingLoop().get(1, TimeUnit.SECONDS));

        ShadowLowLatencyInputBridge.connectDevice("/dev/input/event3");
        assertEquals(1, bridge.scanDevices());
        assertEquals(1, connected.size());
        bridge.startProcessingLoop();
        ShadowLowLatencyInputBridge.touch(7, TouchContactFrame.State.Down, TouchContactFrame.Type.Pen, 120f, 80f, 0.5f, 1000);
        ShadowLowLatencyInputBridge.touch(7, TouchContactFrame.State.Up, TouchContactFrame.Type.Pen, 121f, 80f, 0f, 1016);
        assertEquals("7 Down Pen 120.0,80.0", frames.poll(1, TimeUnit.SECONDS));
        assertEquals("7 Up Pen 121.0,80.0", frames.poll(1, TimeUnit.SECONDS));
        assertTrue(bridge.isProcessingLoopRunning());

        bridge.stopProcessingLoop();
        assertTrue(bridge._startProcessingLoopFuture.get(1, TimeUnit.SECONDS));
        assertFalse(bridge.isProcessingLoopRunning());
        bridge.dispose();
    }
}
