package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Draws a ripple on view click.
 * The absolute measurements are calculated on start based on the longest possible distance between ripple center and end (corners).
 * Ripple color and duration need to be passed here, click handling needs to be on subview.
 */
public class RadialRippleView extends FrameLayout {
    private RadialRippleButtonHelper rippleHelper;

    public RadialRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public RadialRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialRippleView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Being clickable makes this view claim ACTION_DOWN even when no child does. Without it,
        // the later MOVE and UP events would never arrive here.
        setClickable(true);
        rippleHelper = new RadialRippleButtonHelper(this, context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The ripple is drawn after the children so it appears on top of them.
        rippleHelper.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every event first, and its result is ignored, so the ripple never blocks
        // normal dispatch to the children.
        rippleHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
