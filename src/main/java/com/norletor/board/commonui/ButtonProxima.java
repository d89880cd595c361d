/*
 * Base for the deprecated font buttons: it draws the background through a shadow helper, centers
 * the text by hand and overlays a radial ripple. Every constructor runs init, which reads the
 * shadow inset, creates the helpers and calls changeTypeface before the ripple helper exists.
 * onDraw replaces the Button's own drawing, and touch, size and visibility changes are forwarded
 * to the ripple helper.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

@Deprecated
public abstract class ButtonProxima extends Button {

    protected RadialRippleButtonHelper rippleHelper;
    protected boolean enableShadowBorder = true;
    /**
     * Inset in pixels kept free on each side of the background for the shadow; it also lowers the
     * text baseline by half its value.
     */
    protected int boundsShift;
    private Rect textBounds;
    protected ShadowDrawingHelper shadowDrawingHelper;


    public ButtonProxima(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ButtonProxima(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ButtonProxima(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public ButtonProxima(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        boundsShift = context.getResources().getDimensionPixelSize(R.dimen.dialog_shadow);
        shadowDrawingHelper = new ShadowDrawingHelper(getContext());
        textBounds = new Rect();
        // This runs inside the superclass constructor chain, so subclass overrides must not rely
        // on their own fields, which are not yet set.
        changeTypeface();
        rippleHelper = new RadialRippleButtonHelper(this, context, attrs, defStyle);
    }

    protected abstract void changeTypeface();

    public void enableShadowBorder(boolean enable) {
        enableShadowBorder = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        // Example: a 200 by 80 view with an inset of 8 gets background bounds 8, 8, 192, 72.
        getBackground().setBounds(
                boundsShift,
                boundsShift,
                getMeasuredWidth() - boundsShift,
                getMeasuredHeight() - boundsShift);
        if (enableShadowBorder) {
            shadowDrawingHelper.draw(aCanvas, getBackground(), getMeasuredWidth(), getMeasuredHeight());
        }
        // super.onDraw is not called, so the Button never draws its own text and drawText is the
        // only text rendering.
        drawText(aCanvas);
        rippleHelper.onDraw(aCanvas);
    }

    protected void drawText(final Canvas canvas) {
        final CharSequence text = getText();
        final Paint paint = getPaint();

        if (text == null || paint == null) {
            return;
        }
        paint.setColor(getTextColors().getColorForState(getDrawableState(), Color.TRANSPARENT));
        paint.getTextBounds(text.toString(), 0, text.length(), textBounds);

        // Centers the glyph bounds horizontally: a width of 200 with bounds left 2 and right 100
        // gives (200 - 100 - 2) / 2 = 49.
        final float textX = (getRight() - getLeft() - textBounds.right - textBounds.left) / 2.0F;
        // Baseline from height, text bounds and inset: height 80, top -20, bottom 4 and inset 8
        // give (80 + 4 + 20 - 8) / 2 = 48.
        final float textY = (getBottom() - getTop() + textBounds.bottom - textBounds.top - boundsShift) / 2.0F;

        canvas.drawText(text, 0, text.length(), textX, textY, paint);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The ripple helper sees every event first, whatever the normal dispatch then returns.
        rippleHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The null check covers calls that arrive before init has created the helper; any state
        // other than VISIBLE stops a running ripple.
        if (rippleHelper != null && visibility != VISIBLE) {
            rippleHelper.stopRipple();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
