/*
 * A compat button that passes its drawing, touch, size and visibility events to a
 * RadialRippleButtonHelper, which paints a ripple over the button's normal content.
 */
package com.norletor.smartink.savefile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.norletor.board.commonui.RadialRippleButtonHelper;
import com.norletor.smartink.R;

public class RippleButton extends AppCompatButton {
    RadialRippleButtonHelper rippleHelper;

    /**
     * Delegates to the two-argument constructor with null attributes, which in turn passes
     * R.attr.buttonStyle as the default style.
     */
    public RippleButton(Context context) {
        this(context, null);
        rippleHelper = new RadialRippleButtonHelper(this, context, null, R.attr.buttonStyle);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
        rippleHelper = new RadialRippleButtonHelper(this, context, attrs, R.attr.buttonStyle);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rippleHelper = new RadialRippleButtonHelper(this, context, attrs, defStyleAttr);
    }

    /**
     * The helper draws after super.onDraw, so the ripple lands on top of the background and text.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rippleHelper.onDraw(canvas);
    }

    /**
     * The helper sees every touch event before normal dispatch, whether or not the button consumes
     * it afterwards.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        rippleHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Any state other than VISIBLE, that is INVISIBLE or GONE, stops a running ripple before the
     * change is passed on.
     */
    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != View.VISIBLE) {
            rippleHelper.stopRipple();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
