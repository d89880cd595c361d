/*
 * Reads and sets the selection adorner state through a native handle. Each call runs as a
 * FutureTask on the whiteboard thread and converts AdornerState to or from the native int. The
 * runner is supplied separately through setRunner, so it must be set before setState or getState
 * is called. The handle is guarded by this object's monitor and is freed once by dispose or by
 * finalize.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SelectionAdornerBridge implements ISelectionAdorner
{
    /**
     * This field starts as null, and both setState and getState dispatch through it.
     */
    private IWhiteboardMethodRunner _whiteboardMethodRunner = null;
    private long _nativeHandle = 0;

    public SelectionAdornerBridge(long nativeHandle)
    {
        _nativeHandle = nativeHandle;
    }

    public void setRunner(IWhiteboardMethodRunner whiteboardRunner){
        _whiteboardMethodRunner=whiteboardRunner;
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

    /**
     * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
     * cannot free it during the call. A task that runs after dispose fails instead.
     */
    private long liveNativeHandle()
    {
        if (_nativeHandle == 0)
        {
            throw new IllegalStateException("Native handle has been disposed");
        }
        return _nativeHandle;
    }

    @Override
    public Future<Void> setState(final AdornerState state)
    {
        FutureTask<Void> setStateTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception
            {
                synchronized (SelectionAdornerBridge.this)
                {
                    // getValue turns the enum into the int the native layer takes. The state is
                    // read when the task runs, not when setState is called.
                    setState(liveNativeHandle(), state.getValue());
                }

                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(setStateTask);

        return setStateTask;
    }

    @Override
    public Future<AdornerState> getState()
    {
        FutureTask<AdornerState> getStateTask = new FutureTask<AdornerState>(new Callable<AdornerState>() {
            @Override
            public AdornerState call() throws Exception
            {
                synchronized (SelectionAdornerBridge.this)
                {
                    // parseInt maps the native int back to an AdornerState. If liveNativeHandle
                    // throws, that exception reaches the caller through get.
                    return AdornerState.parseInt(getState(liveNativeHandle()));
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(getStateTask);

        return getStateTask;
    }

    private static native void freeNativeHandle(long nativeHandle);

    /**
     * These static natives are told apart from the interface methods by their leading long handle
     * parameter.
     */
    private static native int getState(long nativeHandle);

    private static native void setState(long nativeHandle, int state);
}
