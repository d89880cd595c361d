/*
 * Pairs an ErrorCode with a PageDescription, which is null on failure. getPageDescription returns
 * the same object as getResult. Because PageDescription hands out its handles through take
 * methods, a second take call on that one object returns null.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

public class PageDescriptionResult implements Result<PageDescription> {
    private final ErrorCode _error;
    private final PageDescription _result;

    public PageDescriptionResult(PageDescription result) {
        _error = ErrorCode.NoError;
        _result = result;
    }

    public PageDescriptionResult(ErrorCode error) {
        _error = error;
        _result = null;
    }

    public ErrorCode getError() {
        return _error;
    }
    public PageDescription getResult() { return _result; }

    public PageDescription getPageDescription() {
        return _result;
    }
}
