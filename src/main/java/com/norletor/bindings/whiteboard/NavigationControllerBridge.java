/*
 * Exposes canvas navigation and snapshots of a native whiteboard as futures. Each request wraps a
 * FutureTask queued on the whiteboard thread. The task holds this bridge's monitor and reads the
 * handle through liveNativeHandle. A dispose on another thread therefore either waits for the
 * native call to finish or makes the task fail with IllegalStateException, which Future.get
 * reports as an ExecutionException. dispose frees the handle once; finalize calls it.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class NavigationControllerBridge implements INavigationController {

    private long _nativeHandle;
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    public NavigationControllerBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        this.dispose();
    }

    /**
     * Shares the monitor with the queued tasks; zeroing the handle makes later calls no-ops.
     */
    public synchronized void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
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

    /**
     * The caller's bitmap is passed to the native call on the whiteboard thread after this method
     * returns; the future yields the native boolean result.
     */
    @Override public Future<Boolean> generateCanvasImage(final float inAnchorPointX, final float anchorPointY, final Bitmap outCanvasImage) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                synchronized (NavigationControllerBridge.this) {
                    return generateCanvasImage(liveNativeHandle(), inAnchorPointX, anchorPointY, outCanvasImage);
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    /**
     * The Void future completes when the native navigation call returns, or fails if the bridge
     * was disposed first.
     */
    @Override public Future<Void> navigateToAnchorPoint(final float inAnchorPointX, final float anchorPointY) {
        FutureTask<Void> future = new FutureTask<>(new Callable<Void>() {
            @Override public Void call() throws Exception {
                synchronized (NavigationControllerBridge.this) {
                    navigateToAnchorPoint(liveNativeHandle(), inAnchorPointX, anchorPointY);
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    private native static void freeNativeHandle(long nativeHandle);
    private native static boolean generateCanvasImage(long nativeHandle, float anchorPointX, float anchorPointY, Bitmap bitmap);
    private native static void navigateToAnchorPoint(long nativeHandle, float anchorPointX, float anchorPointY);
}
