/*
 * Declares one close method, with no arguments or result, for implementing types to provide.
 */
package com.norletor.iq;

public interface Tieable {
    public void close();
}
