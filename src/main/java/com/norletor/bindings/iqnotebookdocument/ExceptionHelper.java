package com.norletor.bindings.iqnotebookdocument;

/**
 * Helper class to avoid function redundancy in Exception throwing from methods.
 */
public class ExceptionHelper
{
    /**
     * Declared as boolean only so callers can write "return throwCancellationNotSupported()". It
     * always throws.
     */
    static boolean throwCancellationNotSupported()
    {
        throw new IllegalStateException("Cancellation is not supported by underlying native future.");
    }
}
