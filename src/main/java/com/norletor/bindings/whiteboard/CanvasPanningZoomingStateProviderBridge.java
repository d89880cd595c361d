/*
 * Exposes two native canvas queries, whether panning or zooming is in progress and the initial
 * zoom, as futures. Each call wraps the native query in a FutureTask, hands it to the injected
 * runner for the whiteboard thread, and returns the task before it has run. The native handle is
 * shared state guarded by this object's monitor: dispose frees it once and zeroes it, and finalize
 * calls dispose as a fallback. A task that runs after disposal completes exceptionally instead of
 * using a freed handle.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CanvasPanningZoomingStateProviderBridge implements ICanvasPanningZoomingStateProvider {
    public CanvasPanningZoomingStateProviderBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardThread) {
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardThread;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    public synchronized void dispose() {
        // The zero check makes dispose idempotent, so an explicit call followed by finalization
        // frees the handle only once.
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
            return;
        }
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

    private long _nativeHandle;
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    private static native boolean isPanningOrZoomingInProgress(long nativeHandle);
    @Override
    public Future<Boolean> isPanningOrZoomingInProgress() {
        // The anonymous Callable uses this bridge as its lock, so a queued task keeps the bridge
        // reachable and finalize cannot free the handle before the task runs. A disposed handle
        // reaches the caller as an ExecutionException from get().
        FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (CanvasPanningZoomingStateProviderBridge.this) {
                    return isPanningOrZoomingInProgress(liveNativeHandle());
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);

        return futureTask;
    }

    private static native float getCanvasInitialZoom(long nativeHandle);
    @Override
    public Future<Float> getCanvasInitialZoom() {
        FutureTask<Float> futureTask = new FutureTask<>(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                synchronized (CanvasPanningZoomingStateProviderBridge.this) {
                    return getCanvasInitialZoom(liveNativeHandle());
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);

        return futureTask;
    }

    private static native void freeNativeHandle(long nativeHandle);
}
