/*
 * Declares one query for whether the canvas is being panned or zoomed right now.
 */
package com.norletor.bindings.inkingoverlay;

public interface ICanvasPanningZoomingStateProvider {
    boolean isPanningOrZoomingInProgress();
}
