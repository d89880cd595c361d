package com.fendevio.core;

/**
 * A value that can tell whether it is valid, and may be able to repair itself.
 */
public interface Validatable
{
    boolean isValid();

    /**
     * Tries to make the value valid and returns whether it now is.
     */
    boolean makeValid();
}
