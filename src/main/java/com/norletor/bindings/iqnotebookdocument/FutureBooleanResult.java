/*
 * Wraps a native future handle as a CompletableFuture of BooleanResult that is also AutoCloseable.
 * isDone, get and the timed get each check that the handle is non-zero and then call the static
 * native function for that handle. Both gets pass the native result to complete, so stages chained
 * on this object fire once a get has returned. close destroys the native handle and zeroes it,
 * after which those calls throw IllegalStateException; cancellation is not supported.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureBooleanResult extends CompletableFuture<BooleanResult> implements AutoCloseable
{
    private long _handle;
    public FutureBooleanResult(long handle) { _handle = handle; }

    @Override
    public void close() throws Exception
    {
        destroy(_handle);
        _handle = 0;
    }

    @Override
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return ExceptionHelper.throwCancellationNotSupported();
    }

    @Override
    public boolean isCancelled()
    {
        return ExceptionHelper.throwCancellationNotSupported();
    }

    @Override
    public boolean isDone()
    {
        throwIfHandleClosed(_handle);
        return isDone(_handle);
    }

    @Override
    public BooleanResult get() throws InterruptedException, ExecutionException
    {
        throwIfHandleClosed(_handle);
        final BooleanResult result = get(_handle);
        complete(result);
        return result;
    }

    @Override
    public BooleanResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        throwIfHandleClosed(_handle);
        // TimeUnit.toMillis truncates, so a timeout of 1500 microseconds becomes 1 ms and anything
        // below a millisecond becomes 0.
        final BooleanResult result = getWithTimeout(_handle, unit.toMillis(timeout));
        complete(result);
        return result;
    }

    public void throwIfHandleClosed(long handle)
    {
        if(handle == 0)
        {
            throw new IllegalStateException("FutureBooleanResult: Native handle is closed.");
        }
    }

    static native void destroy(long handle);

    static native boolean isDone(long handle);

    static native BooleanResult get(long handle);
    static native BooleanResult getWithTimeout(long handle, long timeoutMillis);
}
