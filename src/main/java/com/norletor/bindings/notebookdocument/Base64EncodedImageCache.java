/*
 * Wraps a native image cache in a handle that is created by the constructor and released by
 * close(). close() sets the handle to 0, so a later call from finalize() or a second close() does
 * not destroy the handle again.
 */
package com.norletor.bindings.notebookdocument;

import android.util.Log;

public class Base64EncodedImageCache implements AutoCloseable {
    private static final String TAG = "StandAloneBase64Cache";
    private long _nativeHandle;

    public Base64EncodedImageCache() {
        _nativeHandle = initialize();
    }

    @Override
    public void close() {
        if (_nativeHandle != 0) {
            destroy(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() {
        // finalize() call may be delayed significantly. Don't depend on it. Ideally user should call close() explicitly.
        try {
            close();
        } catch (Exception e) {
            Log.e(TAG, "Error finalizing.", e);
        }
    }

    /**
     * Returns a raw native address tied to this cache's handle, so it should not be used after
     * close().
     */
    public long getUnsafePointerToBase64EncodedImageResourceManager() {
        return getUnsafePointerToBase64EncodedImageResourceManager(_nativeHandle);
    }

    private static native long initialize();
    private static native void destroy(long handle);

    private static native  long getUnsafePointerToBase64EncodedImageResourceManager(long handle);
}
