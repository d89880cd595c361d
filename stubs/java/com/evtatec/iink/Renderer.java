package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's renderer (see Engine): its pixel size is the size of one
 * view pixel in the exported coordinates (millimetres), from the display's dpi.
 */
public final class Renderer {
    private final float mPixelSize;
    private boolean mClosed;

    Renderer(float dpi) {
        mPixelSize = 25.4f / dpi;
    }

    public float getPixelSize() {
        return mPixelSize;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        mClosed = true;
    }
}
