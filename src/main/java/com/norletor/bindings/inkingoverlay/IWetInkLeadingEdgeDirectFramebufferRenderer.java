/*
 * Declares drawing and clearing of wet ink bitmaps in the framebuffer using clip rectangles and
 * offsets, plus queries for shutdown and whether it is active.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface IWetInkLeadingEdgeDirectFramebufferRenderer {
    void renderBitmap(RectF bitmap_rect,RectF canvas_clip_rect_in_fb, int offset_x, int offset_y, Bitmap bitmap);
    void clearBitmap(RectF canvas_clip_rect_in_fb, RectF previousClipRectInFramebuffer, int offset_x, int offset_y);
    void clearScreen();
    void terminate();
    boolean isActive();
}
