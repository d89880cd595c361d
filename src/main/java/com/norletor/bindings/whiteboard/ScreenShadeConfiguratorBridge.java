/*
 * Controls screen shade visibility through a native handle. getVisibility and setVisibility each
 * wrap their native call in a FutureTask, queue it on the whiteboard thread, and return the task
 * itself as the Future. Calling get therefore blocks until that thread has run the task. The
 * handle is guarded by this object's monitor, and dispose, also run from finalize, frees it once.
 * A task that runs after dispose throws IllegalStateException, which get reports wrapped in an
 * ExecutionException.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ScreenShadeConfiguratorBridge implements IScreenShadeConfigurator
{

    private long _nativeHandle;
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    public ScreenShadeConfiguratorBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner)
    {
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        dispose();
    }

    /**
     * Calling this twice is harmless: the handle is freed only while it is nonzero and is then
     * zeroed.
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
    public Future<Visibility> getVisibility()
    {
        // The monitor is held across the native read so that dispose cannot free the handle
        // mid-call. FutureTask captures any exception thrown here for the caller's get.
        FutureTask<Visibility> getVisibilityTask = new FutureTask<>(new Callable<Visibility>() {
            public Visibility call() throws Exception
            {
                synchronized (ScreenShadeConfiguratorBridge.this)
                {
                    if (_nativeHandle == 0)
                    {
                        throw new IllegalStateException("Native handle has been disposed");
                    }

                    // Passing a long argument resolves this call to the static native overload,
                    // not to the interface method.
                    return getVisibility(_nativeHandle);
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(getVisibilityTask);

        return getVisibilityTask;
    }

    @Override
    public Future<Void> setVisibility(final Visibility visibility)
    {
        FutureTask<Void> setVisibilityTask = new FutureTask<>(new Callable<Void>()
        {
            public Void call() throws Exception
            {
                synchronized (ScreenShadeConfiguratorBridge.this)
                {
                    if (_nativeHandle == 0)
                    {
                        throw new IllegalStateException("Native handle has been disposed");
                    }

                    // The visibility is captured when the call is made but applied only when the
                    // task runs on the whiteboard thread.
                    setVisibility(_nativeHandle, visibility);
                }

                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(setVisibilityTask);

        return setVisibilityTask;
    }

    private static native void freeNativeHandle(long nativeHandle);

    private static native Visibility getVisibility(long nativeHandle);

    private static native void setVisibility(long nativeHandle, Visibility visibility);
}
