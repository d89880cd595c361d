/*
 * Image button whose image is a state list built from three drawable attributes, with a ripple
 * helper layered on top. init reads the attributes, assembles the state list, installs it as the
 * image and then creates the ripple helper. From then on the helper receives every draw, touch
 * event and size change, and it is stopped when the view is hidden.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

@Deprecated
public class VectorImageWorkaroundButton extends ImageButton {

    RadialRippleButtonHelper rippleHelper;

    public VectorImageWorkaroundButton(Context context) {
        this(context, null);
    }

    public VectorImageWorkaroundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VectorImageWorkaroundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonWithStates, defStyleAttr, 0);
        if (a == null) {
            return;
        }

        // Entries are matched first to last, so the order matters. Pressed comes before enabled,
        // otherwise a pressed enabled button would show the enabled image. The disabled entry has
        // no states and matches anything, so it must stay last as the fallback.
        StateListDrawable drawable = new StateListDrawable();
        try {
            applyState(a, drawable, R.styleable.ImageButtonWithStates_pressedResource, android.R.attr.state_pressed);
            applyState(a, drawable, R.styleable.ImageButtonWithStates_enabledResource, android.R.attr.state_enabled);
            applyState(a, drawable, R.styleable.ImageButtonWithStates_disabledResource);
        } finally {
            a.recycle();
        }
        // The state list replaces any image given by src, even when none of the three attributes
        // is set and the list is empty.
        setImageDrawable(drawable);

        rippleHelper = new RadialRippleButtonHelper(this,context,attrs,defStyleAttr);
    }

    private void applyState(TypedArray a, StateListDrawable drawable,
                            int resId, int... states) {

        int resourceId = a.getResourceId(resId, 0);
        // A missing attribute yields 0 and adds no entry.
        if (resourceId == 0) {
            return;
        }

        final Drawable result = getContext().getResources().getDrawable(resourceId);
        if (result == null) {
            throw new IllegalArgumentException("Unable to find resource " + resId);
        }
        drawable.addState(states, result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ripple is painted after the image so that it lies on top.
        rippleHelper.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        rippleHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != View.VISIBLE && rippleHelper != null) {
            rippleHelper.stopRipple();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
