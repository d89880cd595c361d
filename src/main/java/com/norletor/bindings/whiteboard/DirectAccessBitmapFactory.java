/*
 * Eagerly created singleton that wraps each given Bitmap in a new DirectAccessBitmapBridge; each
 * bridge holds its own native handle, which is released through dispose.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

public class DirectAccessBitmapFactory {
    static DirectAccessBitmapFactory _instance = new DirectAccessBitmapFactory();

    public IDirectAccessBitmap createBitmap(Bitmap bitmap) {
        return new DirectAccessBitmapBridge(bitmap);
    }

    public static DirectAccessBitmapFactory instance() { return _instance; }
}
