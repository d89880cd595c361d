/*
 * Lets a native future for a PageDescriptionResult be used as a CompletableFuture and closed as an
 * AutoCloseable. Each of isDone, get and the timed get checks for a zero handle, throws
 * IllegalStateException if it finds one, and otherwise calls the matching static native function.
 * The gets feed their result to complete so that chained stages see it. close frees the native
 * object and zeroes the handle; cancellation always throws.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.PageDescriptionResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FuturePageDescriptionResult extends CompletableFuture<PageDescriptionResult> implements AutoCloseable
{
    public FuturePageDescriptionResult(long handle)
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
    public PageDescriptionResult get() throws InterruptedException, ExecutionException
    {
        throwIfHandleClosed(_handle);
        final PageDescriptionResult result = get(_handle);
        complete(result);
        return result;
    }

    @Override
    public PageDescriptionResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        throwIfHandleClosed(_handle);
        // The timeout reaches native code in milliseconds, so 2 seconds is passed as 2000.
        final PageDescriptionResult result = getWithTimeout(_handle, unit.toMillis(timeout));
        complete(result);
        return result;
    }

    public void throwIfHandleClosed(long handle)
    {
        if(handle == 0)
        {
            throw new IllegalStateException("FuturePageDescriptionResult: Native handle is closed.");
        }
    }

    /**
     * Package-private here, unlike the handle field in the other wrappers; zero marks a closed
     * handle.
     */
    long _handle;

    static native void destroy(long handle);

    static native boolean isDone(long handle);

    static native PageDescriptionResult get(long handle);
    static native PageDescriptionResult getWithTimeout(long handle, long timeoutInMillis);
}
