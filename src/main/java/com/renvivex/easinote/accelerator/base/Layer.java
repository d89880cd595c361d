/*
 * Holds one layer's bitmap, its index, and the bounds of the element it belongs to.
 */
package com.renvivex.easinote.accelerator.base;

import android.graphics.Bitmap;
import android.graphics.Rect;

class Layer {

    /**
     * 该层的bitmap
     */
    public Bitmap mBitmap;

    /**
     * 该层的索引
     */
    public int index;

    /**
     * 该层所属元素的大小
     */
    public Rect mBounds;
}
