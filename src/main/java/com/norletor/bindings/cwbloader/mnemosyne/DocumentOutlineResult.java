/*
 * Pairs an ErrorCode with a DocumentOutline: on success the error is NoError, and on failure the
 * outline is null.
 */
package com.norletor.bindings.cwbloader.mnemosyne;

public class DocumentOutlineResult implements Result<DocumentOutline> {
    private final ErrorCode _error;
    private final DocumentOutline _result;

    public DocumentOutlineResult(DocumentOutline docOutline) {
        _error = ErrorCode.NoError;
        _result = docOutline;
    }

    public DocumentOutlineResult(ErrorCode error) {
        _error = error;
        _result = null;
    }

    public ErrorCode getError() {
        return _error;
    }
    public DocumentOutline getResult() { return _result; }

    /**
     * Returns the same object as getResult, so it is null whenever the error constructor was used.
     */
    public DocumentOutline getDocumentOutline() {
        return _result;
    }
}
