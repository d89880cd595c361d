package com.norletor.bindings.smartgraphictypes;

public class StrokeTrajectoryListBridge implements IStrokeTrajectoryList
{
	public StrokeTrajectoryListBridge(long nativeHandle)
	{
		_nativeHandle = nativeHandle;
	}

	public long nativeHandle()
	{
		return _nativeHandle;
	}

	@Override
	public void dispose()
	{
		// Zeroing the handle keeps a later finalize from freeing it a second time.
		if (_nativeHandle != 0L)
		{
			StrokeTrajectoryListBridge.freeNativeHandle(_nativeHandle);
			_nativeHandle = 0L;
		}
	}

	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}

	static native void freeNativeHandle(long nativeHandle);

	long _nativeHandle;
}
