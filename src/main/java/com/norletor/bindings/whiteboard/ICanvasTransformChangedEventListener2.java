/*
 * Offers the same two transform callbacks as ICanvasTransformChangedEventListener, but its Args
 * also carry the initial zoom; CanvasTransformChangedEventListener2Args implements them.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ICanvasTransformChangedEventListener2 {
    interface Args {
        PointF getOffset();
        float getZoom();
        float getInitialZoom();
    }

    void onCanvasTransformChangedBy(Args args);
    void onCanvasTransformReset(Args args);

}
