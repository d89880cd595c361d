/*
 * Presents a native future producing a StringResult as a CompletableFuture that can be closed.
 * isDone, get and the timed get reject a handle of 0 with IllegalStateException and otherwise call
 * the static native functions with the handle. Each get completes this object with the value it
 * got, so stages chained on it fire after that call. close destroys the native object and zeroes
 * the handle; cancel and isCancelled always throw.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.StringResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureStringResult extends CompletableFuture<StringResult> implements AutoCloseable
{
    public FutureStringResult(long handle)
    {
        _handle = handle;
    }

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
    public StringResult get() throws InterruptedException, ExecutionException
    {
        throwIfHandleClosed(_handle);
        final StringResult result = get(_handle);
        complete(result);
        return result;
    }

    @Override
    public StringResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        throwIfHandleClosed(_handle);
        final StringResult result = getWithTimeout(_handle, unit.toMillis(timeout));
        complete(result);
        return result;
    }

    /**
     * Takes the handle as an argument, but every caller here passes _handle; the zero that close
     * stores is the closed marker.
     */
    public void throwIfHandleClosed(long handle)
    {
        if(handle == 0)
        {
            throw new IllegalStateException("FutureStringResult: Native handle is closed.");
        }
    }

    private long _handle;

    static native void destroy(long handle);

    static native boolean isDone(long handle);

    static native StringResult get(long handle);
    static native StringResult getWithTimeout(long handle, long timeoutInMillis);
}
