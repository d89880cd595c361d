/*
 * Starts a value computation on the first get and hands every caller that same result, waiting at
 * most 30 seconds per call.
 */
package com.norletor.iq;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

public class Ready<T> {
    private final Supplier<T> mSupplier;
    private CompletableFuture<T> mFuture;

    public Ready(Supplier<T> supplier) {
        this.mSupplier = supplier;
    }

    /**
     * Synchronized so only one future is ever created. The future is kept even after a failure or
     * timeout, so later calls wait on it again. Any wait failure is rethrown as
     * UnsupportedOperationException with the cause attached.
     */
    public synchronized T get() {
        try {
            if (mFuture == null) {
                mFuture = Hw.ready(mSupplier);
            } 
            return mFuture.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException ex) {
            throw new UnsupportedOperationException("Failed to get future value", ex);
        } 
    }
}
