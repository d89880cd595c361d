package com.norletor.bindings.framebufferaccess;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Interface for direct access to the hardware framebuffer layers.
 */
public interface IDirectFramebufferAccess {

    /**
     * Every method reports success as a boolean; the stub returns false from each one.
     */
    boolean setRenderable(boolean isRenderable);

    boolean setLayer(int layerIndex, int bitmapLeftScreenPosition, int bitmapTopScreenPosition, Bitmap bitmap);

    boolean recycleLayer(int layerIndex);

    // Prepare to render
    boolean prepareToRender();

    // Render dirty areas of the last layer set.
    boolean render(Rect rect);

    /**
     * Applies the last layer set to the buffer.<br>
     * Re-applies the last bitmap set for the layer through {@link #setLayer(int, int, int, Bitmap)}.
     * @param layerIndex layer for which the rendered bitmap must be written to the buffer.
     * @return whether the call succeeded.
     */
    boolean beginFinishRender(int layerIndex);

    // Finish render
    boolean finishRender();

    // Clean everything
    boolean cleanAll();

    // Clean the coordinate rect that specified
    boolean clean(Rect rect);

    void clearScreen();

    /**
     * Releases one reference. In the facade, instances are shared and only the last caller frees
     * the resources.
     */
    void destroy();

    IDirectFramebufferCoordinateMapper getFramebufferCoordinateMapper();

    /**
     * False for the stub, and for a facade whose accelerator init failed.
     */
    boolean isInitialized();
}
