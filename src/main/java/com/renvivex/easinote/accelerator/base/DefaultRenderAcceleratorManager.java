/*
 * Implements the accelerator interface without doing any rendering. Every method either returns a
 * fixed value or has an empty body, and no state is kept between calls. The factory hands out one
 * lazily created instance of it for the DEFAULT accelerator type. Callers can therefore drive the
 * usual init, layer, render and destroy sequence with nothing behind it. Most boolean calls report
 * true, but a few report false.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvivex.easinote.accelerator.base.listener.IOnRenderOccupierChanged;

import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "SameReturnValue"})
class DefaultRenderAcceleratorManager implements IRenderAcceleratorManager {

    @Override
    public boolean init(RenderAcceleratorManagerConfig config) {
        return true;
    }

    @Override
    public boolean renderEraser(Rect renderRect, Rect checkLimitRect) {
        return true;
    }

    @Override
    public boolean initEraserMode(int width, int heigh) {
        return true;
    }

    @Override
    public boolean setEraserMode(Boolean enable, int width, int heigh) {
        return true;
    }

    @Override
    public boolean setEnableTransparentMode(boolean enableTransparentMode) {
        return true;
    }

    @Override
    public boolean setForbidRenderLocation(List<Rect> forbidRenderLocationList) {
        return true;
    }

    @Override
    public boolean setLayer(int index, int width, int heigh, Bitmap bitmap) {
        return true;
    }

    // Reports false, so a caller that checks the result sees every layer re-index as not done.
    @Override
    public boolean reIndexLayer(int oldIndex, int newIndex) {
        return false;
    }

    @Override
    public boolean setLayerRenderBounds(int index, Rect mBounds) {
        return true;
    }

    @Override
    public boolean recycleLayer(int index) {
        return true;
    }

    @Override
    public boolean setRenderable(boolean renderable) {
        return true;
    }

    @Override
    public boolean destroy() {
        return true;
    }

    // Always returns DEFAULT, whose rank is 0, so isInitSuccess, hasSetLayer and isRenderable all
    // return false even after init has returned true.
    @Override
    public StateCode getCurrentStateCode() {
        return StateCode.DEFAULT;
    }

    // Reports false, and no area is cleared before rendering.
    @Override
    public boolean cleanWhenRender(Rect renderRect) {
        return false;
    }

    // Reports false whether the caller asks to lock or to unlock.
    @Override
    public boolean lockScreen(boolean locked) {
        return false;
    }

    // Returns null, so a caller cannot take a Context from this manager.
    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public boolean setRenderAreaForPlayer(int playerIndex, Rect rect) {
        return true;
    }

    @Override
    public boolean isDisplayChanged() {
        return false;
    }

    // The void methods that follow ignore their arguments, and the listener passed to
    // setOnRenderChangedListener is neither stored nor called.
    @Override
    public void setColorMatrix(final float[] cm) {

    }

    @Override
    public void setDisplayConnectorInfo(final List<Map<Object, Object>> displayConnectorInfo) {

    }

    @Override
    public void setConnectType(final int connectType) {

    }

    @Override
    public void setOnRenderChangedListener(IOnRenderOccupierChanged onRenderOccupierChanged) {

    }

    @Override
    public void drawBitmapToFullScreen(Bitmap bitmap) {

    }

    @Override
    public boolean setRenderBounds(Rect rect) {
        return true;
    }

    @Override
    public boolean clean(Rect rect) {
        return true;
    }

    @Override
    public boolean cleanAll() {
        return true;
    }

    // Unlike cleanAll, which reports true, the immediate variant reports false.
    @Override
    public boolean cleanAllImmediately() {
        return false;
    }

    @Override
    public boolean render(Rect area) {
        return true;
    }

    @Override
    public boolean render(Rect area, boolean needFullRefresh) {
        return true;
    }

    @Override
    public boolean prepareToRender() {
        return true;
    }

    @Override
    public boolean finishRender() {
        return true;
    }
}
