/*
 * Access to eraser stroke history, either all strokes or the part chosen by an IHistoryFilter;
 * EraserStrokeHistoryBridge implements it.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;

public interface IEraserStrokeHistory {
    IConstStrokeTrajectoryList getStrokes();
    IConstStrokeTrajectoryList getStrokes(IHistoryFilter historyMetadataFilter);
}
