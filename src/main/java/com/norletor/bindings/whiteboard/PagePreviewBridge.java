/*
 * Drives native page-preview rendering into direct-access bitmaps. Each generateCanvasImage
 * overload queues a FutureTask on the whiteboard thread. Under this bridge's monitor, the task
 * starts native rendering and receives a native future handle. Outside the lock it wraps that
 * handle in NativeFutureBooleanBridge and blocks on get, so the outer future yields the native
 * result. Only the start call holds the lock, so dispose can proceed while a task waits on
 * rendering. finishCanvasImageGeneration is queued the same way. dispose frees the handle once,
 * and finalize calls it.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PagePreviewBridge implements IPagePreview {

    private IWhiteboardMethodRunner _whiteboardMethodRunner;
    /**
     * Zero after dispose; queued tasks read it only through liveNativeHandle.
     */
    long _nativeHandle;

    public PagePreviewBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
        _whiteboardMethodRunner = whiteboardMethodRunner;
        _nativeHandle = nativeHandle;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        this.dispose();
    }

    /**
     * Shares the monitor with queued tasks; a second call finds 0 and does nothing.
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
     * Runs on the caller's thread, without the whiteboard runner or the lock used by the queued
     * methods.
     */
    public void enableTextRendering(boolean enable) {
        enableTextRendering(_nativeHandle, enable);
    }

    @Override
    public Future<Boolean> generateCanvasImage(final UUID page_id, final IDirectAccessBitmap out_canvas_image) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long nativeFutureHandle;
                synchronized (PagePreviewBridge.this) {
                    // The UUID is split into its two 64-bit halves because the native side takes
                    // two longs; the bitmap must be a DirectAccessBitmapBridge, or the cast fails
                    // the task with ClassCastException.
                    nativeFutureHandle = generateCanvasImage1(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), ((DirectAccessBitmapBridge) out_canvas_image).getNativeHandle() );
                }
                // This wrapper is not disposed here, so its native handle is freed when it is
                // finalized.
                NativeFutureBooleanBridge nativeFuture = new NativeFutureBooleanBridge(nativeFutureHandle);
                // Blocks the thread running the task until the native future completes.
                return nativeFuture.get();
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    @Override
    public Future<Boolean> generateCanvasImage(final UUID page_id, final RectF canvas_rect, final IDirectAccessBitmap out_canvas_image) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long nativeFutureHandle;
                synchronized (PagePreviewBridge.this) {
                    // Edges go in top, left, bottom, right order to match the native signature. A
                    // RectF with left 10, top 20, right 110 and bottom 220 is passed as 20, 10,
                    // 220, 110.
                    nativeFutureHandle = generateCanvasImage2(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), canvas_rect.top, canvas_rect.left, canvas_rect.bottom, canvas_rect.right, ((DirectAccessBitmapBridge) out_canvas_image).getNativeHandle() );
                }
                NativeFutureBooleanBridge nativeFuture = new NativeFutureBooleanBridge(nativeFutureHandle);
                return nativeFuture.get();
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    @Override
    public Future<Boolean> generateCanvasImage(final UUID page_id, final RectF canvas_rect, final boolean zoom_in_to_fit_output_image, final IDirectAccessBitmap out_canvas_image) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long nativeFutureHandle;
                synchronized (PagePreviewBridge.this) {
                    // Same edge order as the two-rect overload, with the zoom flag passed just
                    // before the bitmap handle.
                    nativeFutureHandle = generateCanvasImage3(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), canvas_rect.top, canvas_rect.left, canvas_rect.bottom, canvas_rect.right, zoom_in_to_fit_output_image, ((DirectAccessBitmapBridge) out_canvas_image).getNativeHandle() );
                }
                NativeFutureBooleanBridge nativeFuture = new NativeFutureBooleanBridge(nativeFutureHandle);
                return nativeFuture.get();
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    @Override
    public Future<Void> finishCanvasImageGeneration() {
        FutureTask<Void> future = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (PagePreviewBridge.this) {
                    // Fails with IllegalStateException, reported through the future, if dispose
                    // has already run.
                    finishCanvasImageGeneration(liveNativeHandle());
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    static native void freeNativeHandle(long nativeHandle);
    static native void enableTextRendering(long nativeHandle, boolean enable);
    static native long generateCanvasImage1(long nativeHandle, long page_id_mostsigbits, long page_id_leastsigbits, long out_canvas_image);
    static native long generateCanvasImage2(long nativeHandle, long page_id_mostsigbits, long page_id_leastsigbits, float top, float left, float bottom, float right, long out_canvas_image);
    static native long generateCanvasImage3(long nativeHandle, long page_id_mostsigbits, long page_id_leastsigbits, float top, float left, float bottom, float right, boolean zoom_in_to_fit_output_image, long out_canvas_image);
    static native void finishCanvasImageGeneration(long nativeHandle);
}
