/*
 * Presents a native future handle as a Java Future<Boolean>, forwarding each method to a native
 * function. dispose frees the handle once and zeroes it; finalize calls dispose so an undisposed
 * handle is still released.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NativeFutureBooleanBridge implements Future<Boolean> {
    long _nativeHandle;

    public NativeFutureBooleanBridge(long nativeHandle) {
        _nativeHandle = nativeHandle;
    }

    public void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        this.dispose();
    }

    public boolean cancel(boolean mayInterrupt) {
        return cancel(_nativeHandle, mayInterrupt);
    }

    public boolean isCancelled() {
        return isCancelled(_nativeHandle);
    }

    public boolean isDone() {
        return isDone(_nativeHandle);
    }

    /**
     * The native boolean result is autoboxed.
     */
    public Boolean get() throws InterruptedException, ExecutionException {
        return get(_nativeHandle);
    }

    /**
     * The timeout is truncated to whole milliseconds: 2 SECONDS becomes 2000, while 500
     * MICROSECONDS becomes 0.
     */
    public Boolean get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long milliseconds = unit.toMillis(timeout);
        return getWithTimeout(_nativeHandle, milliseconds);
    }

    native static void freeNativeHandle(long lnativeHandle);
    native static boolean cancel(long _nativeHandle, boolean mayInterrupt);
    native static boolean isCancelled(long _nativeHandle);
    native static boolean isDone(long _nativeHandle);
    native static boolean get(long _nativeHandle);
    native static boolean getWithTimeout(long _nativeHandle, long milliseconds);
}
