package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;

public interface IStrokeKeyFrame {
	/**
	 * Release the frame with dispose() once its strokes are no longer read.
	 */
	void dispose();
	public IConstStrokeTrajectoryList getStrokes();

	//capture the time my key frame came into being.  can be used when i want to invalidate strokes added after this time point, e.g. handwriting recognition
	public long getAsOfTimestamp();
}
