/*
 * Exposes a native document outline future through the CompletableFuture API and lets it be
 * closed. Each query first checks that the handle is non-zero, and then isDone asks the native
 * side for completion while get and the timed get block in native code. Both gets record the
 * returned value through complete, which is how stages chained on this object receive it. Closing
 * destroys the native object and marks the handle as 0, after which queries throw
 * IllegalStateException.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutlineResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureDocumentOutlineResult extends CompletableFuture<DocumentOutlineResult> implements AutoCloseable
{
    public FutureDocumentOutlineResult(long handle) { _handle = handle; }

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
        // The helper always throws IllegalStateException, so cancel never returns; its boolean
        // return type lets the call stand as the return value.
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
    public DocumentOutlineResult get() throws InterruptedException, ExecutionException
    {
        throwIfHandleClosed(_handle);
        final DocumentOutlineResult result = get(_handle);
        complete(result);
        return result;
    }

    @Override
    public DocumentOutlineResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        throwIfHandleClosed(_handle);
        final DocumentOutlineResult result = getWithTimeout(_handle, unit.toMillis(timeout));
        complete(result);
        return result;
    }

    public void throwIfHandleClosed(long handle)
    {
        if(handle == 0)
        {
            throw new IllegalStateException("FutureDocumentOutlineResult: Native handle is closed.");
        }
    }

    private long _handle;

    static native void destroy(long handle);

    static native boolean isDone(long handle);

    static native DocumentOutlineResult get(long handle);
    static native DocumentOutlineResult getWithTimeout(long handle, long timeoutMillis);
}
