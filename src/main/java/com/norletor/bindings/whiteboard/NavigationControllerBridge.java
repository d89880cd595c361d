package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Both operations queue on the whiteboard thread and return futures that complete once the native
 * call has run there.
 */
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
     * Zeroing the handle keeps a dispose() followed by finalization from freeing it twice.
     */
    public void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    /**
     * outCanvasImage is written by native code on the whiteboard thread. Read it only after the
     * returned future completes.
     */
    @Override public Future<Boolean> generateCanvasImage(final float inAnchorPointX, final float anchorPointY, final Bitmap outCanvasImage) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return generateCanvasImage(_nativeHandle, inAnchorPointX, anchorPointY, outCanvasImage);
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    /**
     * The returned future carries no value. It only signals when navigation has been issued on the
     * whiteboard thread.
     */
    @Override public Future<Void> navigateToAnchorPoint(final float inAnchorPointX, final float anchorPointY) {
        FutureTask<Void> future = new FutureTask<>(new Callable<Void>() {
            @Override public Void call() throws Exception {
                navigateToAnchorPoint(_nativeHandle, inAnchorPointX, anchorPointY);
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
