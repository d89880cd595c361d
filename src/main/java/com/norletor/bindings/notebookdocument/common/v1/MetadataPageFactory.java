package com.norletor.bindings.notebookdocument.common.v1;

import android.util.Log;

import com.norletor.bindings.notebookdocument.IPageFactory;

/**
 * MetadataPageFactory is responsible for extracting whole structured information from notebook page.
 * Obviously it's about data that may be used by system but can not to be perceived by user.
 */
public class MetadataPageFactory implements IPageFactory, AutoCloseable {
    /**
     * Set to 0 by close(). Getters then throw IllegalStateException through throwIfClosed().
     */
    private long _nativeHandle;

    private static final String TAG = "MetadataPageFactory";

    public MetadataPageFactory(){
        _nativeHandle = initialize();
    }

    /**
     * Fallback only, because finalization may be delayed, so call close() explicitly. Errors are
     * logged and swallowed.
     */
    @Override
    protected void finalize() {
        try {
            close();
        } catch (Exception e) {
            Log.e(TAG, "Error finalizing.", e);
        }
    }

    @Override
    public void close() {
        // Zeroing after destroy keeps a second close() from destroying the handle twice.
        if (_nativeHandle != 0) {
            destroy(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    public long getNativeHandle() {
        // Not guarded, so a closed factory reports 0 instead of throwing.
        return this._nativeHandle;
    }

    @Override
    public String getLastError() {
        throwIfClosed();
        return getLastError(_nativeHandle);
    }

    /**
     * @return page model title
     */
    public String getPageTitle(){
        throwIfClosed();
        return getPageTitle(_nativeHandle);
    }

    /**
     * @return Notebook format ID of processed page if present and reported.
     */
    public String getNotebookPageId() {
        throwIfClosed();
        return getNotebookPageId(_nativeHandle);
    }

    /**
     * @return page model width
     */
    public int getPageWidth(){
        // Width, height, title and ids come from the page the factory was filled with by a
        // loadPage call.
        throwIfClosed();
        return getPageWidth(_nativeHandle);
    }

    /**
     * @return page model height
     */
    public int getPageHeight(){
        throwIfClosed();
        return getPageHeight(_nativeHandle);
    }

    // Private methods: start
    private void throwIfClosed() {
        if (_nativeHandle == 0) {
            throw new IllegalStateException("MetadataPageFactory already closed.");
        }
    }

    /**
     * Next methods just replicate C++ interface to Java
     */
    private static native long initialize();
    private static native void destroy(long handle);
    private static native String getNotebookPageId(long handle);
    private static native String getPageTitle(long handle);
    private static native int getPageWidth(long handle);
    private static native int getPageHeight(long handle);
    private static native String getLastError(long handle);
    // Private methods: end
}
