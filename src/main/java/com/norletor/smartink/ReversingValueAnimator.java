/*
 * ValueAnimator that records whether it is currently running backwards: reverse() flips the flag
 * while running and sets it when idle, and start() and end() clear it. ofFloat exists because
 * ValueAnimator.ofFloat would return a plain ValueAnimator.
 */
package com.norletor.smartink;

import android.animation.ValueAnimator;

public class ReversingValueAnimator extends ValueAnimator {

    private boolean isReversing = false;

    public static ReversingValueAnimator ofFloat(float... values) {
        ReversingValueAnimator anim = new ReversingValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    boolean isReversing() {
        return isReversing;
    }

    @Override
    public void reverse() {
        if (this.isStarted()) {
            isReversing = !isReversing;
        } else {
            isReversing = true;
        }
        super.reverse();
    }

    @Override
    public void start() {
        isReversing = false;
        super.start();
    }

    @Override
    public void end() {
        super.end();
        isReversing = false;
    }

}
