/*
 * Wraps a native stroke key frame handle and exposes its strokes and as-of timestamp through
 * direct static native calls. The handle is freed on dispose or finalize.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.ConstStrokeTrajectoryListBridge;
import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;

class StrokeKeyFrameBridge implements IStrokeKeyFrame
{
	public StrokeKeyFrameBridge(long nativeHandle)
	{
		_nativeHandle = nativeHandle;
	}

	@Override
	public void dispose()
	{
		// Zeroing after the free means that a finalize following an explicit dispose does not free
		// the handle a second time.
		if (_nativeHandle != 0L)
		{
			StrokeKeyFrameBridge.freeNativeHandle(_nativeHandle);
			_nativeHandle = 0L;
		}
	}

	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}

	@Override
	public IConstStrokeTrajectoryList getStrokes()
	{
		// Each call wraps the returned handle in a new ConstStrokeTrajectoryListBridge.
		return new ConstStrokeTrajectoryListBridge(getStrokes(_nativeHandle));
	}

	@Override
	public long getAsOfTimestamp()
	{
		return getAsOfTimestamp(_nativeHandle);
	}

	static native void freeNativeHandle(long nativeHandle);
	static native long getStrokes(long nativeHandle);
	static native long getAsOfTimestamp(long nativeHandle);

	long _nativeHandle;
}
