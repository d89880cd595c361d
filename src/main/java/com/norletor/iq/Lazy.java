package com.norletor.iq;

import java.util.function.Supplier;

/**
 * Implementation of a lazy, memoizing supplier.
 * <p>
 * {@link #get()} invokes the supplier once and returns the value supplied for the lifetime of this instance unless it is
 * explicitly reset by {@link #invalidate()}. Following {@link #invalidate()}, the value will be re-evaluated.
 * @param <T> the type of result supplied by this supplier
 */
public class Lazy<T> {
    private final Supplier<T> mSupplier;
    private T mValue;
    private IllegalStateException mException;
    /**
     * Set before the supplier runs, so a re-entrant get() from inside the supplier returns the
     * current value instead of recursing.
     */
    private boolean mSupplied;

    public Lazy(Supplier<T> supplier) {
        mSupplier = supplier;
    }

    /**
     * Gets a result. Resolves exception by re-throwing a captured {@link IllegalStateException}, which wraps
     * the caught exception. Exceptions are cached, so the supplier will not run again until the lazy object is
     * "invalidated".
     * @return previously resolved or newly resolved value
     */
    public synchronized T get() {
        if (!mSupplied) {
            mSupplied = true;
            try {
                mValue = mSupplier.get();
            } catch (Exception e) {
                mException = new IllegalStateException("Supplier threw an exception", e);
            }
        }
        if (mException != null) {
            throw mException;
        }
        return mValue;
    }

    /**
     * Resets the state of the lazy supplier, such as to re-resolve the data.
     * @return this
     */
    public synchronized Lazy<T> invalidate() {
        // All three fields are cleared together, so the next get() runs the supplier again.
        mSupplied = false;
        mValue = null;
        mException = null;
        return this;
    }
}
