/*
 * Adapts a native future that yields an ErrorCode to CompletableFuture and AutoCloseable. isDone,
 * get and the timed get all refuse a handle of 0 and otherwise delegate to the static native
 * functions. The gets also complete this object with the value, so chained stages run after the
 * first get. close destroys the handle and sets it to 0; cancel and isCancelled always throw.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureErrorCode extends CompletableFuture<ErrorCode> implements AutoCloseable
{
   public FutureErrorCode(long handle)
   {
       _handle = handle;
   }

    @Override
    public void close() throws Exception
    {
        destroy(_handle);
        _handle =0;
    }

    @Override
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    @Override
    public boolean cancel(boolean b)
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
    public ErrorCode get() throws InterruptedException, ExecutionException
    {
        throwIfHandleClosed(_handle);
        final ErrorCode result = get(_handle);
        // complete ignores a second value once the future is completed, so repeated get calls
        // leave the first value as the stage result while still returning the latest native one.
        complete(result);
        return result;
    }

    @Override
    public ErrorCode get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        throwIfHandleClosed(_handle);
        final ErrorCode result = getWithTimeout(_handle, unit.toMillis(timeout));
        complete(result);
        return result;
    }

    public void throwIfHandleClosed(long handle)
    {
        if(handle == 0)
        {
            throw new IllegalStateException("FutureErrorCode: Native handle is closed.");
        }
    }

    private long _handle;

    static native void destroy(long handle);

    static native boolean isDone(long handle);

    static native ErrorCode get(long handle);
    static native ErrorCode getWithTimeout(long handle, long timeoutInMillis);
}
