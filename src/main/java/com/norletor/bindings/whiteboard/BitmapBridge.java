package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

/**
 * Hands a Bitmap to native code, which reads it from this object. The caller keeps owning the
 * bitmap: freeBitmap only drops the reference, it does not recycle it.
 */
public class BitmapBridge {
    private Bitmap _bitmap;

    public BitmapBridge(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public void freeBitmap() {
        _bitmap = null;
    }
}
