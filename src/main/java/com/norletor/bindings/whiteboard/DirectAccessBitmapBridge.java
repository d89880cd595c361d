/*
 * Pairs an Android Bitmap with a native handle created from it at construction. The Bitmap stays
 * referenced until dispose frees the handle and drops the reference, and finalize calls dispose as
 * a fallback.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

class DirectAccessBitmapBridge implements IDirectAccessBitmap {

    Bitmap _bitmap;
    public DirectAccessBitmapBridge(Bitmap bitmap) {
        _bitmap = bitmap;
        _nativeHandle = createNativeHandle(bitmap);
    }

    public long getNativeHandle() {
        return _nativeHandle;
    }

    long _nativeHandle;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @Override
    public void dispose() {
        // Zeroing the handle after the free turns a second dispose, such as the one from finalize,
        // into a no-op.
        if(_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }

        _bitmap = null;
    }


    private static native long createNativeHandle(Bitmap bitmap);
    private static native void freeNativeHandle(long nativeHandle);
}
