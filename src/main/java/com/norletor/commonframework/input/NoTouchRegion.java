package com.norletor.commonframework.input;

import android.graphics.Rect;

/**
 * Screen rectangles where the board keeps touch input from the external inputs.
 */
public final class NoTouchRegion {
    public static final NoTouchRegion EMPTY = new NoTouchRegion(new Rect[0]);

    private final Rect[] mRects;

    NoTouchRegion(Rect[] rects) {
        mRects = rects;
    }

    Rect[] getRects() {
        return mRects;
    }
}
