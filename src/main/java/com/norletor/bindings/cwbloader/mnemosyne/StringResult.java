/*
 * Wraps a string outcome with an ErrorCode. The error constructor stores an empty string rather
 * than null, so getResult never returns null after a failure.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

public class StringResult implements Result<String> {
    private final ErrorCode _error;
    private final String _result;

    public StringResult(String result) {
        _error = ErrorCode.NoError;
        _result = result;
    }

    public StringResult(ErrorCode error) {
        _error = error;
        _result = "";
    }

    public ErrorCode getError() {
        return _error;
    }
    public String getResult() {
        return _result;
    }

}
