package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a background drawable over a soft drop shadow of R.dimen.dialog_shadow. The caller insets
 * the drawable's bounds by that size, so the shadow fits in the view.
 */
public class ShadowDrawingHelper {
    private static final int SHADOW_COLOR = 0x55000000;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shadowSize;

    public ShadowDrawingHelper(Context context) {
        shadowSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_shadow);
        shadowPaint.setColor(SHADOW_COLOR);
        if (shadowSize > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * The shadow is the background's bounds moved down by half the shadow size, kept within the
     * width and height of the view.
     */
    public void draw(Canvas canvas, Drawable background, int width, int height) {
        if (background == null) {
            return;
        }
        Rect bounds = background.getBounds();
        float drop = shadowSize / 2f;
        canvas.drawRect(Math.max(bounds.left, 0), Math.max(bounds.top + drop, 0),
                Math.min(bounds.right, width), Math.min(bounds.bottom + drop, height), shadowPaint);
        background.draw(canvas);
    }
}
