/*
 * Forwards tool-configuration requests to a native object identified by a long handle. Each native
 * call runs as a FutureTask on the thread supplied by the IWhiteboardMethodRunner, and the task is
 * returned to the caller as a Future. Every queued task takes this bridge's monitor and reads the
 * handle through liveNativeHandle, so a task that runs after dispose completes exceptionally
 * instead of making the native call. Switching touch tool properties and setting default pen
 * properties first notify registered listeners on the calling thread, before the native call is
 * queued. The constructor calls the native initialize with the handle before any request can be
 * made.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ToolChanger2Bridge implements IToolChanger2 {

    /**
     * Native object address, where zero means disposed. It is written under this object's monitor,
     * because dispose is synchronized, and every queued task reads it under that same monitor.
     */
    private long _nativeHandle;
    /**
     * Runs the FutureTasks built by the public methods; a returned Future completes only after
     * this runner has executed its task.
     */
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    public ToolChanger2Bridge(long _nativeHandle, IWhiteboardMethodRunner _whiteboardMethodRunner) {
        this._nativeHandle = _nativeHandle;
        this._whiteboardMethodRunner = _whiteboardMethodRunner;

        // Native setup runs directly on the constructing thread, not through the runner.
        initialize(_nativeHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Because dispose zeroes the handle, an earlier explicit dispose makes this call do
        // nothing.
        dispose();
    }

    /**
     * Frees the native object at most once. Since it holds the same monitor as the queued tasks,
     * it waits for any native call already in progress to return before freeing.
     */
    public synchronized void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
        }
        _nativeHandle = 0;
    }

    /**
     * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
     * cannot free it during the call. A task that runs after dispose fails instead.
     */
    private long liveNativeHandle() {
        if (_nativeHandle == 0) {
            throw new IllegalStateException("Native handle has been disposed");
        }
        return _nativeHandle;
    }


    /**
     * Listeners are kept in registration order; ArrayList allows duplicates, so a listener added
     * twice is notified twice.
     */
    public void addListener(IToolChangeEventListener toolChangeEventListener) {
        _toolChangeListeners.add(toolChangeEventListener);
    }

    public void removeListener(IToolChangeEventListener toolChangeEventListener) {
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once.
        _toolChangeListeners.remove(toolChangeEventListener);
    }
    /**
     * Read without locking by the notifying methods, on the thread that calls them rather than on
     * the runner thread.
     */
    private ArrayList<IToolChangeEventListener> _toolChangeListeners = new ArrayList<>();

    @Override
    public Future<Boolean> setHardwareToolProperties(final ToolID hw_tool_id, final ToolProperties tool_properties) {

        // Calling get on the returned Future yields the native boolean, or throws an
        // ExecutionException wrapping IllegalStateException if the bridge was disposed before the
        // task ran.
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    return setHardwareToolProperties(liveNativeHandle(), hw_tool_id, tool_properties);
                }
            }
        });

        // Returns immediately; nothing here waits for the task to execute.
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> clearHardwareToolProperties(final ToolID hw_tool_id) {
        // The Future completes with null once the native clear returns.
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    clearHardwareToolProperties(liveNativeHandle(), hw_tool_id);
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> clearAllHardwareToolProperties() {
        // Clears the properties of every hardware tool in a single native call, with no tool id.
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    clearAllHardwareToolProperties(liveNativeHandle());
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> switchTouchToolProperties(final ToolProperties properties) {
        // Listeners hear the new properties before the native switch is even queued, so they are
        // notified even when the later task fails on a disposed bridge.
        if( ! _toolChangeListeners.isEmpty()) {
            Iterator<IToolChangeEventListener> it = _toolChangeListeners.iterator();
            // A single args object is built and shared by every listener in the loop.
            IToolChangeEventListener.GenericToolArgs args = new IToolChangeEventListener.GenericToolArgs(1, properties);
            while (it.hasNext()) {
                it.next().OnToolChanged(args);
            }
        }
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    switchTouchToolProperties(liveNativeHandle(), properties);
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Boolean> setDefaultToolProperties(final ToolProperties tool_properties) {
        // Only PenProperties trigger OnDefaultPenPropertiesChanged; other ToolProperties go
        // straight to the queued native call.
        if (tool_properties instanceof PenProperties) {
            if( ! _toolChangeListeners.isEmpty()) {
                for (IToolChangeEventListener listener : _toolChangeListeners) {
                    listener.OnDefaultPenPropertiesChanged( (PenProperties) tool_properties);
                }
            }
        }

        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    return setDefaultToolProperties(liveNativeHandle(), tool_properties);
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Boolean> setHardwarePenToolDataOverride(final ToolType tool_type, final int pen_thickness_level) {
        // pen_thickness_level is passed to native unchanged; no range check happens on this side.
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    return setHardwarePenToolDataOverride(liveNativeHandle(), tool_type, pen_thickness_level);
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> clearHardwareToolDataOverride(final ToolType tool_type) {
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (ToolChanger2Bridge.this) {
                    // The native method returns a boolean, but it is discarded and the Future
                    // yields null.
                    clearHardwareToolDataOverride(liveNativeHandle(), tool_type);
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }


    /**
     * Native entry points are static and take the handle explicitly, so the handle argument alone
     * selects the native object.
     */
    private static native void initialize(long nativeHandle);
    private static native void freeNativeHandle(long nativeHandle);

    private static native boolean setHardwareToolProperties(long nativeHandle,
                                                                  ToolID hw_tool_id,
                                                                  ToolProperties tool_properties);
    private static native void clearHardwareToolProperties(long nativeHandle,
                                                                     ToolID hw_tool_id);
    private static native void clearAllHardwareToolProperties(long nativeHandle);

    private static native void switchTouchToolProperties(long nativeHandle,
                                                         ToolProperties tool_properties);

    private static native boolean setDefaultToolProperties(long nativeHandle,
                                                           ToolProperties tool_properties);

    private static native boolean setHardwarePenToolDataOverride(long nativeHandle,
                                                                       ToolType tool_type,
                                                                       int pen_thickness_level);
    private static native boolean clearHardwareToolDataOverride(long nativeHandle,
                                                                      ToolType tool_type);

}
