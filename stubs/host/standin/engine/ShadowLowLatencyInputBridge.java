package standin.engine;

import android.graphics.Point;

import com.norletor.bindings.smartboard.IInputDeviceConnectionEventListener;
import com.norletor.bindings.smartboard.ITouchContactFrameListener;
import com.norletor.bindings.smartboard.LowLatencyInputBridge;
import com.norletor.bindings.smartboard.TouchContactFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Engine stand-in (see Engine): the low-latency input of the board's raw touch devices. The
 * board's devices and the contacts they report are given by the host (connectDevice, touch). A
 * scan reports devices that came or went to the connection listeners; the processing loop runs
 * until stopped, handing each contact to the frame listeners as a one-pointer frame from the
 * frame pool, and ends at once (false) when no device was found.
 */
@Implements(LowLatencyInputBridge.class)
public class ShadowLowLatencyInputBridge {
    private static final List<String> sDevices = new CopyOnWriteArrayList<>();
    private static final BlockingQueue<Object[]> sContacts = new LinkedBlockingQueue<>();

    @Resetter
    public static void reset() {
        sDevices.clear();
        sContacts.clear();
    }

    /**
     * A raw touch device of the board, by its device path.
     */
    public static void connectDevice(String devicePath) {
        sDevices.add(devicePath);
    }

    /**
     * A contact the board's touch devices report, in display pixels.
     */
    public static void touch(int contactId, TouchContactFrame.State state, TouchContactFrame.Type type, float x, float y, float intensity, long timestamp) {
        sContacts.add(new Object[] {contactId, state, type, x, y, intensity, timestamp});
    }

    static final class Input {
        final Point displaySize = new Point();
        final Set<String> devices = new LinkedHashSet<>();
        final List<IInputDeviceConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<>();
        final List<ITouchContactFrameListener> frameListeners = new CopyOnWriteArrayList<>();
        volatile boolean stopRequested;
    }

    private static Input input(long hLLI) {
        return Engine.get(hLLI, Input.class);
    }

    @Implementation
    protected static long createNativeHandle() {
        return Engine.handle(new Input());
    }

    @Implementation
    protected static void freeNativeHandle(long hLLI) {
        Engine.release(hLLI);
    }

    @Implementation
    protected static void setDisplayDeviceSize(long hLLI, int w, int h) {
        input(hLLI).displaySize.set(w, h);
    }

    @Implementation
    protected static Point getDisplayDeviceSize(long hLLI) {
        return new Point(input(hLLI).displaySize);
    }

    @Implementation
    protected static int scanDevices(long hLLI) {
        Input input = input(hLLI);
        for (String device : sDevices) {
            if (input.devices.add(device)) {
                for (IInputDeviceConnectionEventListener listener : input.connectionListeners) {
                    listener.onDeviceConnected(new IInputDeviceConnectionEventListener.ConnectedArgs(device));
                }
            }
        }
        for (String device : new LinkedHashSet<>(input.devices)) {
            if (!sDevices.contains(device)) {
                input.devices.remove(device);
                for (IInputDeviceConnectionEventListener listener : input.connectionListeners) {
                    listener.onDeviceDisconnected(new IInputDeviceConnectionEventListener.DisconnectedArgs(device));
                }
            }
        }
        return input.devices.size();
    }

    @Implementation
    protected static boolean startProcessingLoop(long hLLI) throws InterruptedException {
        Input input = input(hLLI);
        if (input.devices.isEmpty()) {
            return false;
        }
        try {
            while (!input.stopRequested) {
                Object[] contact = sContacts.poll(5, TimeUnit.MILLISECONDS);
                if (contact != null) {
                    for (ITouchContactFrameListener listener : input.frameListeners) {
                        listener.onTouchContactFrame(frame(contact));
                    }
                }
            }
            return true;
        } finally {
            input.stopRequested = false;
        }
    }

    /**
     * Writes the contact into a pooled frame the way the native side does, straight into the
     * frame's value arrays (one pointer: the slot of a value is its field number).
     */
    private static TouchContactFrame frame(Object[] contact) {
        TouchContactFrame frame = ReflectionHelpers.callStaticMethod(TouchContactFrame.class, "obtain", ClassParameter.from(int.class, 1));
        int[] ints = ReflectionHelpers.getField(frame, "_pointerIntValueTuples");
        float[] floats = ReflectionHelpers.getField(frame, "_pointerFloatValueTuples");
        long[] longs = ReflectionHelpers.getField(frame, "_pointerLongValueTuples");
        ints[0] = ((TouchContactFrame.State) contact[1]).getValue();
        ints[1] = ((TouchContactFrame.Type) contact[2]).getValue();
        ints[2] = (Integer) contact[0];
        ints[3] = 0;
        ints[4] = 0;
        floats[0] = (Float) contact[3];
        floats[1] = (Float) contact[4];
        floats[2] = (Float) contact[5];
        floats[3] = floats[4] = floats[5] = 0;
        longs[0] = (Long) contact[6];
        return frame;
    }

    @Implementation
    protected static void stopProcessingLoop(long hLLI) {
        input(hLLI).stopRequested = true;
    }

    @Implementation
    protected static void terminateProcessingLoop(long hLLI) {
        stopProcessingLoop(hLLI);
    }

    @Implementation
    protected static void addListener(long hLLI, IInputDeviceConnectionEventListener listener) {
        input(hLLI).connectionListeners.add(listener);
    }

    @Implementation
    protected static void addListener(long hLLI, ITouchContactFrameListener listener) {
        input(hLLI).frameListeners.add(listener);
    }

    @Implementation
    protected static void clearListeners(long hLLI) {
        input(hLLI).connectionListeners.clear();
        input(hLLI).frameListeners.clear();
    }
}
