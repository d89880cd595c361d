/*
 * Clips each draw of the image to a rounded rectangle covering the whole view, using the static
 * radius field as the corner radius in pixels.
 */
package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Renders an image view such that it has rounded corners.
 */
public class RoundedImageView extends ImageView {
    /**
     * Static, so one value is shared by every instance, and a change applies to each view at its
     * next draw.
     */
    public static float radius = 2.0f;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(),
                        getHeight()), radius, radius,
                Path.Direction.CW);
        // The clip must be set before super.onDraw so the image pixels are confined to the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
