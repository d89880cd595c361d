/*
 * Draws an image button tinted from a colour state list, optionally over a shadowed background and
 * under a ripple. The tint list comes from the tintColors attribute or from the setter, and every
 * drawable-state change recomputes the colour filter. onDraw replaces the image view's own drawing
 * with the shadowed background, then the centred image, then the ripple, in that order. The ripple
 * helper also receives every touch event and size change, and it is stopped when the view is
 * hidden.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

@Deprecated
public class TintColorsImageButton extends ImageButton {
    /**
     * Inset in pixels applied on every side of the background before the shadow is drawn, read
     * from the dialog_shadow dimension.
     */
    private int boundsShift;
    private ColorStateList mTintColorStateList;
    private RadialRippleButtonHelper rippleHelper;
    private boolean enableShadowBorder = true;
    private boolean enableRippleEffect = true;
    protected ShadowDrawingHelper shadowDrawingHelper;
    /**
     * Flag and corners of the centred image rectangle; onSizeChanged clears the flag so the
     * rectangle is computed again.
     */
    boolean isResized = false;
    float xLeftTop;
    float yLeftTop;
    float xRightBottom;
    float yRightBottom;
    private Drawable resizedDrawable;

    public TintColorsImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public TintColorsImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintColorsImageButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        boundsShift = resources.getDimensionPixelSize(R.dimen.dialog_shadow);

        shadowDrawingHelper = new ShadowDrawingHelper(context);
        rippleHelper = new RadialRippleButtonHelper(this,context,attrs,defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintColorsImageButton, defStyleAttr, 0);
        mTintColorStateList = a.getColorStateList(R.styleable.TintColorsImageButton_tintColors);
        applyTintColors();
        a.recycle();
    }

    public void setmTintColorStateList(ColorStateList mTintColorStateList) {
        this.mTintColorStateList = mTintColorStateList;
        applyTintColors();
    }

    public void enableRippleEffect(boolean enable){
        this.enableRippleEffect = enable;
        invalidate();
    }

    public void enableShadowBorder(boolean enable){
        this.enableShadowBorder = enable;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        applyTintColors();
        super.drawableStateChanged();
    }

    /**
     * The colour matching the current drawable state becomes the view's colour filter, with
     * transparent used when no state entry matches. With a null list, any existing filter is left
     * as it is.
     */
    private void applyTintColors() {
        if (mTintColorStateList != null) {
            int colorForState = mTintColorStateList.getColorForState(getDrawableState(), Color.TRANSPARENT);
            setColorFilter(colorForState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass onDraw is not called, so the image appears only through drawDrawable
        // below. The background bounds shrink by boundsShift on each side: a 100x60 view with a
        // shift of 8 gives 8,8,92,52.
        if(enableShadowBorder) {
            getBackground().setBounds(boundsShift, boundsShift, getMeasuredWidth() - boundsShift, getMeasuredHeight() - boundsShift);
            shadowDrawingHelper.draw(canvas, getBackground(), getMeasuredWidth(), getMeasuredHeight());
        }

        drawDrawable(canvas);

        if(enableRippleEffect) {
            rippleHelper.onDraw(canvas);
        }
    }

    private void drawDrawable(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Rect bound = drawable.getBounds();
            if(!isResized || drawable != resizedDrawable) {
                // Centres the drawable at its current size: a 100-pixel-wide view with bounds
                // 0..40 gives left (100-40-0)/2 = 30 and right (100+40-0)/2 = 70. Integer division
                // runs before the float assignment, so an odd difference drops the half pixel.
                xLeftTop = (getMeasuredWidth() - bound.right - bound.left) / 2;
                yLeftTop = (getMeasuredHeight() - bound.bottom - bound.top) / 2;
                xRightBottom = (getMeasuredWidth() + bound.right - bound.left) / 2;
                yRightBottom = (getMeasuredHeight() + bound.bottom - bound.top) / 2;
                // The result is cached because setBounds below overwrites the bounds it was
                // derived from. It is kept until the size or the drawable changes.
                isResized = true;
                resizedDrawable = drawable;
            }
            drawable.setBounds((int)xLeftTop, (int)yLeftTop, (int)xRightBottom, (int)yRightBottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The ripple helper sees each event before normal dispatch, whatever the superclass
        // returns.
        rippleHelper.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ripple is told about the new size and the image is centred again on the next draw.
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
        isResized = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The null check covers a call made before init has assigned the helper.
        if (visibility != View.VISIBLE && rippleHelper != null) {
            rippleHelper.stopRipple();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
