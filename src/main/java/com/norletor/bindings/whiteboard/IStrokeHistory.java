/*
 * Stroke history that accepts strokes from mutable or const lists, yields key frames and an eraser
 * history, reports the latest stroke timestamp, and is released by dispose.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;

public interface IStrokeHistory {
	public void dispose();

	public void addStrokes(IStrokeTrajectoryList strokes);
	public void addStrokes(IConstStrokeTrajectoryList strokes);

	public IStrokeKeyFrame createStrokeKeyFrame();

	public IEraserStrokeHistory getEraserStrokeHistory();

	public long getMostRecentStrokeTimestamp();
}
