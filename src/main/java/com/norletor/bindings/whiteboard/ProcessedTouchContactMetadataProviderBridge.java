/*
 * Java side of a native contact-metadata provider. Each public call queues a lambda on the
 * whiteboard thread through the runner and returns a CompletableFuture, which is completed on that
 * thread. The native handle is state shared between callers and queued tasks, and it is guarded by
 * this object's monitor. dispose frees the handle once and sets it to zero. A task that runs after
 * that fails its future with IllegalStateException instead of calling native code. dispose runs
 * either when called directly or from finalize.
 */
package com.norletor.bindings.whiteboard;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class ProcessedTouchContactMetadataProviderBridge
    implements IProcessedTouchContactMetadataProvider
{
    /**
     * Zero means the handle has been disposed. After construction this field is read and written
     * only while holding this object's monitor.
     */
    private long _nativeHandle;
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    ProcessedTouchContactMetadataProviderBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner)
    {
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    @Override
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        dispose();
    }

    /**
     * Calling this twice is harmless: the handle is freed only while it is nonzero and is then
     * cleared. So a second call, or finalize running after an explicit call, does nothing.
     */
    public synchronized void dispose()
    {
        if (_nativeHandle != 0)
        {
            freeNativeHandle(_nativeHandle);
        }

        _nativeHandle = 0;
    }

    @Override
    public CompletableFuture<Optional<ProcessedTouchContactMetadata>> query(int contactId)
    {
        CompletableFuture<Optional<ProcessedTouchContactMetadata>> future = new CompletableFuture<>();

        _whiteboardMethodRunner.executeOnWhiteboardThread(() -> {
            ProcessedTouchContactMetadata result;
            // The monitor is held across the native call so that dispose cannot free the handle
            // while it is in use.
            synchronized (ProcessedTouchContactMetadataProviderBridge.this)
            {
                if (_nativeHandle == 0)
                {
                    future.completeExceptionally(new IllegalStateException("Native handle has been disposed"));
                    return;
                }
                result = nativeQuery(_nativeHandle, contactId);
            }

            // Completing outside the synchronized block means any dependent stages that complete()
            // runs on this thread do so without holding the monitor.
            future.complete(result != null ? Optional.of(result) : Optional.empty());
        });

        return future;
    }

    @Override
    public CompletableFuture<Void> addListener(final IProcessedTouchContactMetadataListener processedTouchContactMetadataListener)
    {
        CompletableFuture<Void> future = new CompletableFuture<>();

        _whiteboardMethodRunner.executeOnWhiteboardThread(() -> {
            synchronized (ProcessedTouchContactMetadataProviderBridge.this)
            {
                if (_nativeHandle == 0)
                {
                    future.completeExceptionally(new IllegalStateException("Native handle has been disposed"));
                    return;
                }
                nativeAddListener(_nativeHandle, processedTouchContactMetadataListener);
            }

            future.complete(null);
        });

        return future;
    }


    @Override
    public CompletableFuture<Void> removeListener(final IProcessedTouchContactMetadataListener processedTouchContactMetadataListener)
    {
        CompletableFuture<Void> future = new CompletableFuture<>();

        _whiteboardMethodRunner.executeOnWhiteboardThread(() -> {

            synchronized (ProcessedTouchContactMetadataProviderBridge.this)
            {
                if (_nativeHandle == 0)
                {
                    future.completeExceptionally(new IllegalStateException("Native handle has been disposed"));
                    return;
                }
                nativeRemoveListener(_nativeHandle, processedTouchContactMetadataListener);
            }

            future.complete(null);
        });

        return future;
    }
    @Override
    public CompletableFuture<Void> removeListeners()
    {
        CompletableFuture<Void> future = new CompletableFuture<>();

        _whiteboardMethodRunner.executeOnWhiteboardThread(() -> {

            synchronized (ProcessedTouchContactMetadataProviderBridge.this)
            {
                if (_nativeHandle == 0)
                {
                    future.completeExceptionally(new IllegalStateException("Native handle has been disposed"));
                    return;
                }
                nativeRemoveListeners(_nativeHandle);
            }

            future.complete(null);
        });

        return future;
    }

    /**
     * These are static and take the handle explicitly, so each call uses the value read under the
     * monitor.
     */
    private static native ProcessedTouchContactMetadata nativeQuery(long nativeHandle,int contactId);

    private static native void nativeAddListener(long nativeHandle, IProcessedTouchContactMetadataListener processedTouchContactMetadataListener);

    private static native void nativeRemoveListener(long nativeHandle, IProcessedTouchContactMetadataListener processedTouchContactMetadataListener);

    private static native void nativeRemoveListeners(long nativeHandle);

    private static native void freeNativeHandle(long nativeHandle);
}
