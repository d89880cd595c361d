/*
 * Deprecated button that keeps the standard Button drawing and adds a radial ripple on top.
 * FontUtils picks the typeface from the layout attributes and default style, and then the ripple
 * helper is created; touches and size changes are forwarded to it.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

@Deprecated
public class ButtonWithFont extends Button {
    private static final String TAG = ButtonWithFont.class.getSimpleName();

    private RadialRippleButtonHelper rippleHelper;

    public ButtonWithFont(Context context) {
        this(context, null);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonWithFont(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        init(aContext, aAttrs, aDefStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        FontUtils.updateTypeFace(this, context, attrs, defStyle);
        rippleHelper = new RadialRippleButtonHelper(this, context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas aCanvas) {
        super.onDraw(aCanvas);
        // The ripple is drawn after the normal button content so that it appears over it.
        rippleHelper.onDraw(aCanvas);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        rippleHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the ripple helper learns the new size; the superclass method is not called.
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
    }
}
