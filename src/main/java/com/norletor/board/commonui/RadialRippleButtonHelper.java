/*
 * Draws a circular touch ripple for a host view that forwards its draw, size and touch callbacks
 * here. A press on the enabled view starts a ripple at the touch point, and a Handler task grows
 * the radius every 10 ms until it reaches endRadius. Drawing fills a circle of the current radius.
 * Releasing, cancelling, or moving outside the bounds sets the radius to 0, which hides the circle
 * and stops the growth task. onSizeChanged must run before touches for the bounds and end radius
 * to mean anything.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RadialRippleButtonHelper {
    private static final String TAG = RadialRippleButtonHelper.class.getSimpleName();

    private final View view;
    private float radius = 0f;
    private Paint paint = new Paint();
    private float endRadius = 0f;
    private float rippleX = 0f;
    private float rippleY = 0f;
    private long rippleStartTime;
    private int width;
    private int height;
    private int touchAction;
    private Handler handler;

    private int colour;
    private float duration;

    public RadialRippleButtonHelper(View view, Context context, AttributeSet attrs, int defStyle) {
        this.view = view;
        handler = new Handler();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // In edit mode no attributes are read, so colour and duration stay 0.
        if(view.isInEditMode()){
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadialRippleEffect, defStyle, 0);
        if (ta == null) {
            return;
        }
        int defaultRippleColour = context.getResources().getColor(R.color.default_ripple_color);
        int defaultRippleDurationMS = context.getResources().getInteger(R.integer.default_ripple_duration_ms);

        try {
            duration = ta.getInteger(R.styleable.RadialRippleEffect_radialRippleDurationMS, defaultRippleDurationMS);
            colour = ta.getColor(R.styleable.RadialRippleEffect_radialRippleColor, defaultRippleColour);

        } finally {
            ta.recycle();
        }
    }

    public void onDraw(Canvas canvas) {
        if(view.isInEditMode()){
            return;
        }

        if (radius > 0) {
            canvas.drawCircle(rippleX, rippleY, radius, paint);

            // keep redrawing while the ripple started by a press is running
            if (touchAction == 1) {
                view.invalidate();
            }
        }
    }

    /**
     * The radius starts at 10 so that the radius > 0 checks pass at once. endRadius is 1.5 times
     * the largest distance from the touch to an edge. Example: in a 200 by 100 view touched at
     * (50, 30), the distances are 150, 50, 30 and 70, so endRadius is 225.
     */
    private synchronized void initRipple() {
        radius = 10;
        // Check which corner is farthest from the touch point
        float max = Math.max(width - rippleX, rippleX);
        max = Math.max(max, rippleY);
        max = Math.max(max, height - rippleY);
        endRadius = (float) (max * 1.5);

        rippleStartTime = System.currentTimeMillis();
    }

    public synchronized void stopRipple() {
        radius = 0;
    }

    private synchronized void updateRipple() {
        if (radius > 0 && radius < endRadius) {
            long currentTime = System.currentTimeMillis();
            float elapsedTime = (currentTime - rippleStartTime);
            if(duration == 0f){
                radius = endRadius;
            }else{
                // The radius grows linearly with time. Example: with a duration of 300 and an
                // endRadius of 225, it is 112.5 after 150 ms; the last step can overshoot
                // endRadius, which ends the updates.
                radius = (elapsedTime / duration) * endRadius ;
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(view.isInEditMode()){
            return false;
        }

        // The centre is updated on every event, so the ripple follows the finger while it stays
        // inside the view.
        rippleX = event.getX();
        rippleY = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if(view.isEnabled()) {
                    touchAction = 1;
                    paint.setColor(colour);
                    paint.setAlpha(Color.alpha(colour));
                    initRipple();
                    // The task reposts itself only while the radius lies between 0 and endRadius,
                    // so stopRipple or completion ends the loop.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (radius > 0 && radius < endRadius) {
                                updateRipple();
                                handler.postDelayed(this, 10);
                            }
                        }
                    }, 10);
                    view.invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only de-ripple on move if we're too far from the view
                if (rippleX  < 0 || rippleX  > (width) || rippleY  < 0 || rippleY  > (height)) {
                    touchAction = MotionEvent.ACTION_CANCEL;
                    stopRipple();
                    view.invalidate();
                } else {
                    touchAction = MotionEvent.ACTION_MOVE;
                    view.invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                stopRipple();
                view.invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchAction = MotionEvent.ACTION_CANCEL;
                radius = 0;
                view.invalidate();
                return false;
        }
        return false;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }
}
