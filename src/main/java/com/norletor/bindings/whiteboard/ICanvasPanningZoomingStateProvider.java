package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface ICanvasPanningZoomingStateProvider {
    /**
     * Tells whether the canvas is currently being panned or zoomed.
     * @return True if panning or zooming, otherwise false.
     */
    Future<Boolean> isPanningOrZoomingInProgress();

    /**
     * Like the query above, the zoom arrives through a future.
     */
    Future<Float> getCanvasInitialZoom();
}
