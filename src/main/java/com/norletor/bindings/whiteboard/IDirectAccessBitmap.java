/*
 * Bitmap paired with a native handle; dispose releases the native side.
 */
package com.norletor.bindings.whiteboard;

public interface IDirectAccessBitmap
{
    void dispose();
}
