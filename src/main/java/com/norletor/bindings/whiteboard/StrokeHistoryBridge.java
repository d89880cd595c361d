/*
 * Wraps a native stroke history handle and calls its static native methods directly on the
 * caller's thread, with no runner and no lock. Every public operation except dispose first asks
 * native isValid whether the handle is still usable, and throws IllegalStateException if it is
 * not. Key frames and eraser history come back as new bridge objects around handles returned by
 * native.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.ConstStrokeTrajectoryListBridge;
import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.StrokeTrajectoryListBridge;

class StrokeHistoryBridge implements IStrokeHistory
{
	public StrokeHistoryBridge(long nativeHandle)
	{
		_nativeHandle = nativeHandle;
	}

	public long nativeHandle()
	{
		return _nativeHandle;
	}

	/**
	 * Frees the handle once and zeroes it, so a second call or a later finalize does nothing.
	 */
	@Override public void dispose()
	{
		if (_nativeHandle != 0L)
		{
			StrokeHistoryBridge.freeNativeHandle(_nativeHandle);
			_nativeHandle = 0L;
		}
	}

	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}

	@Override
	public void addStrokes(IStrokeTrajectoryList strokes)
	{
		checkNativeObjectValidity();
		// Because of this cast, only StrokeTrajectoryListBridge instances are accepted; any other
		// implementation throws ClassCastException here.
		StrokeHistoryBridge.addStrokes_StrokeTrajectoryList(_nativeHandle, ((StrokeTrajectoryListBridge)strokes).nativeHandle());
	}

	@Override
	public void addStrokes(IConstStrokeTrajectoryList strokes)
	{
		checkNativeObjectValidity();
		// The same cast rule applies here, for ConstStrokeTrajectoryListBridge.
		StrokeHistoryBridge.addStrokes_ConstStrokeTrajectoryList(_nativeHandle, ((ConstStrokeTrajectoryListBridge)strokes).nativeHandle());
	}

	@Override
	public long getMostRecentStrokeTimestamp()
	{
		checkNativeObjectValidity();
		return StrokeHistoryBridge.getMostRecentStrokeTimestamp(_nativeHandle);
	}

	@Override
	public IStrokeKeyFrame createStrokeKeyFrame()
	{
		checkNativeObjectValidity();
		// Each call creates a new native key frame and a new wrapper for it, and the wrapper's
		// dispose frees that key frame's handle.
		return new StrokeKeyFrameBridge(StrokeHistoryBridge.createStrokeKeyFrame(_nativeHandle));
	}

	@Override
	public IEraserStrokeHistory getEraserStrokeHistory()
	{
		checkNativeObjectValidity();
		return new EraserStrokeHistoryBridge(StrokeHistoryBridge.getEraserStrokeHistory(_nativeHandle));
	}

	/**
	 * Validity is decided in native code from the handle value; the Java side keeps no flag of its
	 * own.
	 */
	void checkNativeObjectValidity()
	{
		if (!StrokeHistoryBridge.isValid(_nativeHandle))
			throw new IllegalStateException("native StrokeHistory object has been moved");
	}

	static native void freeNativeHandle(long nativeHandle);
	static native boolean isValid(long nativeHandle);
	static native void addStrokes_StrokeTrajectoryList(long nativeHandle, long strokes);
	static native void addStrokes_ConstStrokeTrajectoryList(long nativeHandle, long strokes);
	static native long getMostRecentStrokeTimestamp(long nativeHandle);
	static native long createStrokeKeyFrame(long nativeHandle);
	static native long getEraserStrokeHistory(long nativeHandle);

	/**
	 * Package-visible, and zero after dispose.
	 */
	long _nativeHandle;
}
