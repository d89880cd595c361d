/*
 * Serializes asynchronous jobs so that each posted job starts only after the previous one
 * finishes, whether it succeeded or failed. The only shared state is the most recent future, which
 * every method reads and replaces under the object's lock.
 */
package com.norletor.iq;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class CompletableFuturesChain {
    private CompletableFuture<?> mLastFuture;

    public CompletableFuturesChain() { }

    public CompletableFuturesChain(CompletableFuture<?> lastFuture) {
        mLastFuture = lastFuture;
    }

    public CompletableFuture<?> setLastFuture(CompletableFuture<?> lastFuture) {
        synchronized (this) {
            CompletableFuture<?> ret = mLastFuture;
            mLastFuture = lastFuture;
            return ret;
        }
    }

    public CompletableFuture<?> reset() {
        return setLastFuture(null);
    }

    public <T> CompletableFuture<T> post(Supplier<CompletableFuture<T>> block) {
        synchronized (this) {
            CompletableFuture<?> last = mLastFuture;
            CompletableFuture<T> future;
            // With nothing pending, block.get() runs on the caller's thread while the lock is
            // held, and if it throws, the exception reaches the caller and the chain is unchanged.
            if (last == null || last.isDone()) {
                future = block.get();
            } else {
                // Run after the pending future, whether it completed normally or exceptionally
                future = mLastFuture.handle((a, e) -> a)
                        .thenCompose($ -> block.get());
            }
            mLastFuture = future;
            return future;
        }
    }

    public <T> CompletableFuture<T> resetAndPost(Supplier<CompletableFuture<T>> block) {
        synchronized (this) {
            // Drops any pending future without waiting, so block starts at once, and if
            // block.get() throws, the chain is left empty.
            mLastFuture = null;
            CompletableFuture<T> future = block.get();
            mLastFuture = future;
            return future;
        }
    }
}
