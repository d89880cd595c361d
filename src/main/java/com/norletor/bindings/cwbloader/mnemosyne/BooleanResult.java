/*
 * Wraps a boolean outcome with an ErrorCode. The error constructor sets the value to false, so
 * callers must check getError before trusting a false result.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

public class BooleanResult implements Result<Boolean> {
    private final ErrorCode _error;
    private final boolean _result;

    public BooleanResult(boolean result) {
        _error = ErrorCode.NoError;
        _result = result;
    }

    public BooleanResult(ErrorCode error) {
        _error = error;
        _result = false;
    }

    public ErrorCode getError() {
        return _error;
    }
    public Boolean getResult() {
        return _result;
    }
}
