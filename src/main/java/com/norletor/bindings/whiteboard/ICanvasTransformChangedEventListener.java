/*
 * Callback for canvas transform events, with separate calls for a change and for a reset; both
 * receive offset and zoom through Args.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ICanvasTransformChangedEventListener {
    interface Args {
        PointF getOffset();
        float getZoom();
    }

    void onCanvasTransformChangedBy(Args args);
    void onCanvasTransformReset(Args args);
}
