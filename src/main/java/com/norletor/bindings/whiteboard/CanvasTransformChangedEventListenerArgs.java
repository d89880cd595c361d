/*
 * Carries the offset and zoom given to ICanvasTransformChangedEventListener callbacks. Like the
 * three-value variant, it is built only inside this package and hands back its PointF uncopied.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public class CanvasTransformChangedEventListenerArgs implements ICanvasTransformChangedEventListener.Args {
    PointF _offset;
    float _zoom;
    CanvasTransformChangedEventListenerArgs(PointF offset, float zoom) {
        _offset = offset;
        _zoom = zoom;
    }

    @Override
    public PointF getOffset() {
        return _offset;
    }

    @Override
    public float getZoom() {
        return _zoom;
    }
}
