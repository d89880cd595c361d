package com.norletor.commoncommandbar.ipc;

/**
 * The command bar's state: whether it is shown, and its width in pixels along the screen's left
 * edge.
 */
public class StateChangeEvent {
    private final boolean mVisible;
    private final float mWidth;

    public StateChangeEvent(boolean visible, float width) {
        mVisible = visible;
        mWidth = width;
    }

    public boolean getVisible() {
        return mVisible;
    }

    public float getWidth() {
        return mWidth;
    }
}
