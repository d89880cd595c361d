/*
 * Java front end for a native input module. The constructor creates a native handle, and each
 * public method passes that handle to a matching static native method. The usual order is:
 * configure with the display size, scan devices, register listeners, then start the processing
 * loop, which runs the native loop on an executor thread and exposes its result as a Future.
 * stopProcessingLoop asks the native side to end that loop. dispose clears the shared
 * TouchContactFrame pool, shuts down the executor and frees the handle.
 */
package com.norletor.bindings.smartboard;

import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import com.norletor.bindings.loggerlite.DebugLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class LowLatencyInputBridge {

    /**
     * Its core pool has one thread per available processor. In the shown code it only runs the
     * processing-loop task, and dispose shuts it down.
     */
    Executor _executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    /**
     * Holds zero after dispose, so a second dispose call skips the native free.
     */
    long _nativeHandle;
    /**
     * Future of the most recent startProcessingLoop call; each new start replaces it, and
     * isProcessingLoopRunning reads it.
     */
    public Future<Boolean> _startProcessingLoopFuture;

    public LowLatencyInputBridge() {
        _nativeHandle = createNativeHandle();
    }

    /**
     * Finalize vs dispose
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // A bridge that is never disposed is cleaned up when it is collected; if dispose already
        // ran, the zero handle keeps the native free from running twice.
        dispose();
    }

    /**
     * manual clean up method.
     */
    public void dispose() {
        // clean up touch frame pool
        TouchContactFrame.getPool().clear();

        // release the executor's worker threads
        if (_executor instanceof ExecutorService) {
            ((ExecutorService) _executor).shutdown();
        }

        // clean up native module
        {
            // The handle is read once into a local, then freed and zeroed.
            long hNative = _nativeHandle;

            if (hNative != 0) {
                freeNativeHandle(hNative);

                // Zeroing the handle makes any later dispose, including the one from finalize,
                // skip freeNativeHandle.
                _nativeHandle = 0;
            }
        }
    }

    /**
     * configure
     */
    public void configure(WindowManager windowManager) {
        // set the display size

        android.graphics.Point pt = new android.graphics.Point();
        // getRealSize reports the full display size without subtracting system decorations, and
        // that size is passed to the native side.
        windowManager.getDefaultDisplay().getRealSize(pt);

        setDisplayDeviceSize(_nativeHandle, pt.x, pt.y);
    }

    /**
     * get display size
     *
     * @return Point
     */
    public Point getDisplaySize() {
        return getDisplayDeviceSize(_nativeHandle);
    }

    /**
     * scanDevices - scan for input devices.
     */
    public int scanDevices() {
        return scanDevices(_nativeHandle);
    }

    /**
     * startProcessingLoop
     */
    public Future<Boolean> startProcessingLoop() {
        // Wraps the native loop in a FutureTask so callers can check when it finishes and read the
        // boolean it returns.
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (DebugLogger.isEnabled()) Log.d(LOG_TAG.LLIB_BRIDGE, String.format("startProcessingLoop start"));
                // This runs on the executor thread until the native loop returns, so the "end" log
                // line appears only after the loop has stopped.
                boolean fResult = startProcessingLoop(_nativeHandle);
                if (DebugLogger.isEnabled()) Log.d(LOG_TAG.LLIB_BRIDGE, String.format("startProcessingLoop end"));

                return fResult;
            }
        });

        // The task is queued on the executor, so this method may return before the native loop has
        // started.
        _executor.execute(futureTask);

        _startProcessingLoopFuture = futureTask;
        return futureTask;
    }

    public boolean isProcessingLoopRunning() {
      // Returns true only while a future exists and is not done. Before the first start, the
      // future is null, so this returns false.
      return _startProcessingLoopFuture != null && !_startProcessingLoopFuture.isDone() && !_startProcessingLoopFuture.isCancelled();
    }
    /**
     * Sleeps once for the full toMs rather than polling, then returns whether the loop is still
     * running. For example, if toMs is 500 and the loop ends after 100 ms, the method still waits
     * 500 ms and returns false.
     */
    public boolean waitProcessingLoopToStop(long toMs) throws InterruptedException {
        if (_startProcessingLoopFuture != null && isProcessingLoopRunning()) {
            Thread.sleep(toMs);
        }
        return isProcessingLoopRunning();
    }

    /**
     * stopProcessingLoop
     */
    public void stopProcessingLoop() {
        // This only signals the native side; the loop's end is seen through
        // _startProcessingLoopFuture completing.
        stopProcessingLoop(_nativeHandle);
    }

    /**
     * addListener
     */
    public void addListener(com.norletor.bindings.smartboard.IInputDeviceConnectionEventListener listener) {
        // Java picks which overload to use from the listener's static type, which decides which
        // native registration is called.
        addListener(_nativeHandle, listener);

    }

    /**
     * addListener
     */
    public void addListener(com.norletor.bindings.smartboard.ITouchContactFrameListener listener) {
        addListener(_nativeHandle, listener);
    }

    public void clearListeners() {
        clearListeners(_nativeHandle);
    }

    /**
     * Exposes the raw handle, which is zero after dispose.
     */
    public long getNativeHandle() {
        return _nativeHandle;
    }

    /**
     * Every native operation below is static and takes the handle as its first argument.
     */
    private static native long createNativeHandle();

    private static native void freeNativeHandle(long hLLI);

    /**
     * setDisplayDeviceSize
     */
    private static native void setDisplayDeviceSize(long hLLI, int w, int h);

    /**
     * getDisplayDeviceSize
     */
    private static native Point getDisplayDeviceSize(long hLLI);

    /**
     * scanDevices
     */
    private static native int scanDevices(long hLLI);

    /**
     * startProcessingLoop
     */
    private static native boolean startProcessingLoop(long hLLI);

    /**
     * stopProcessingLoop
     */
    private static native void stopProcessingLoop(long hLLI);

    /**
     * terminateProcessingLoop
     */
    private static native void terminateProcessingLoop(long hLLI);

    /**
     * addListener - Connect listener
     */
    private static native void addListener(long hLLI, IInputDeviceConnectionEventListener listener);

    /**
     * addListener - connect touch contact frame listener
     */
    private static native void addListener(long hLLI, com.norletor.bindings.smartboard.ITouchContactFrameListener listener);

    private static native void clearListeners(long hLLI);

}
