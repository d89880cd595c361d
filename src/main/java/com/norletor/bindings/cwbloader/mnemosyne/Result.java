/*
 * Common shape of the result types: an ErrorCode plus a value of type T.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

public interface Result<T> {
    ErrorCode getError();
    T getResult();
}
