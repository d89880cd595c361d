/*
 * Carries the offset, zoom and initial zoom given to ICanvasTransformChangedEventListener2
 * callbacks; the package-private constructor limits creation to this package.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public class CanvasTransformChangedEventListener2Args implements ICanvasTransformChangedEventListener2.Args {
    PointF _offset;
    float _zoom;
    float _initial_zoom;
    CanvasTransformChangedEventListener2Args(PointF offset, float zoom, float initial_zoom) {
        _offset = offset;
        _zoom = zoom;
        _initial_zoom = initial_zoom;
    }

    @Override
    public PointF getOffset() {
        // Returns the stored PointF itself, not a copy, so a caller's changes to it show up in
        // later calls.
        return _offset;
    }

    @Override
    public float getZoom() {
        return _zoom;
    }

    @Override
    public float getInitialZoom() {
        return _initial_zoom;
    }
}
