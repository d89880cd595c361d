package com.norletor.egl.mutablerenderbuffer;

import android.graphics.RectF;

/**
 * Switches a GL surface between single-buffered and double-buffered rendering (EGL mutable render
 * buffer). A renderer supplies what a switch needs through the two interfaces below.
 */
public class ModeSwitcher {
    /**
     * The area drawn by the last frame, to copy when the buffer mode changes.
     */
    public interface IRedrawRectProvider {
        RectF getRedrawRect();
    }

    /**
     * Presents the whole canvas on the surface.
     */
    public interface ICanvasPresenter {
        void presentCanvas();
    }
}
