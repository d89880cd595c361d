/*
 * Draws a dialog button from a background drawable that it keeps to itself instead of handing it
 * to the View. setBackground stores the drawable, setBackground and onMeasure keep its bounds
 * inset by boundsShift, drawableStateChanged passes the view state along, and onDraw paints it
 * with or without the shadow before the text and the ripple.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Button that keeps its own background drawable, inset by the shadow size,
 * and draws it itself, with or without the shadow border.
 */
public class CommonDialogsButton extends ButtonProximaNovaSBold {

    /**
     * Has no initializer, so a drawable that setBackground stores while the superclass constructor
     * is still running is kept afterwards.
     */
    private Drawable backgroundDrawable;

    public CommonDialogsButton(Context context) {
        this(context, null, 0);
    }

    public CommonDialogsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDialogsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBackground(Drawable background) {
        // super.setBackground is not called, so the View never owns this drawable and cannot
        // update its state or bounds itself.
        backgroundDrawable = background;
        resizeBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable background = backgroundDrawable;
        if (background != null && background.isStateful()) {
            background.setState(getDrawableState());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resizeBackground();
    }

    private void resizeBackground() {
        final Drawable background = backgroundDrawable;
        if (background != null) {
            background.setBounds(boundsShift, boundsShift,
                    getMeasuredWidth() - boundsShift,
                    getMeasuredHeight() - boundsShift);
        }
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        // The superclass onDraw is skipped because it sizes getBackground() rather than this
        // stored drawable.
        final Drawable background = backgroundDrawable;
        if (background != null) {
            if (enableShadowBorder) {
                shadowDrawingHelper.draw(aCanvas, background, getMeasuredWidth(), getMeasuredHeight());
            } else {
                background.draw(aCanvas);
            }
        }
        drawText(aCanvas);
        rippleHelper.onDraw(aCanvas);
    }
}
