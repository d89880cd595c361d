/*
 * No-op IDirectFramebufferAccess used as the fallback: every operation returns false or does
 * nothing, isInitialized reports false, and its coordinate mapper uses scaler 1, so coordinates
 * pass through unchanged. Callers can treat a false result as the framebuffer path being
 * unavailable.
 */
package com.norletor.bindings.framebufferaccess;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class DirectFramebufferAccessStub implements IDirectFramebufferAccess {
    /**
     * Created at class load and returned by instance(); the public constructor still allows
     * separate instances.
     */
    static DirectFramebufferAccessStub _inst = new DirectFramebufferAccessStub();
    DirectFramebufferCoordinateMapper _coordinateMapper;

    public DirectFramebufferAccessStub(){
        float framebufferScaler = 1;
        _coordinateMapper = new DirectFramebufferCoordinateMapper(framebufferScaler);
    }

    public static DirectFramebufferAccessStub instance() {
        return _inst;
    }

    @Override
    public boolean setRenderable(boolean isRenderable) {
        return false;
    }

    @Override
    public boolean setLayer(int layerIndex, int bitmapLeftScreenPosition, int bitmapTopScreenPosition, Bitmap bitmap) {
        return false;
    }

    @Override
    public boolean recycleLayer(int layerIndex) {
        return false;
    }

    // Prepare to render
    @Override
    public boolean prepareToRender() {
        return false;
    }

    // Render dirty areas of the last layer set.
    @Override
    public boolean render(Rect rect) {
        return false;
    }

    @Override
    public boolean beginFinishRender(int layerIndex) {
        return false;
    }

    // Finish render
    @Override
    public boolean finishRender() {
        return false;
    }


    // Clean everything
    @Override
    public boolean cleanAll() {
        return false;
    }

    // Clean the coordinate rect that specified
    @Override
    public boolean clean(Rect rect) {
        return false;
    }

    @Override
    public void clearScreen() {

    }

    /**
     * Nothing is held, so the shared instance stays usable after destroy and the factory can hand
     * it out again and again.
     */
    @Override
    public void destroy() {

    }

    @Override
    public IDirectFramebufferCoordinateMapper getFramebufferCoordinateMapper() {
        // Identity mapping: a point (30, 40) maps to (30, 40).
        return _coordinateMapper;
    }

    @Override
    public boolean isInitialized() {
        return false;
    }
}
