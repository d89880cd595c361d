/*
 * Wraps a native test-probe handle and queues each probe call as a FutureTask on the whiteboard
 * method runner, returning that task as the Future. Each task takes this bridge's lock, reads the
 * handle through liveNativeHandle and makes one native call. Because dispose holds the same lock
 * while it frees and zeroes the handle, a probe call cannot overlap it.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class TestProbesBridge implements ITestProbes
{
	public TestProbesBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner)
	{
		_nativeHandle = nativeHandle;
		_whiteboardMethodRunner = whiteboardMethodRunner;
	}

	/**
	 * Frees the handle on collection if dispose was not called. After a dispose the handle is zero
	 * and nothing is freed again.
	 */
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}

	public synchronized void dispose()
	{
		if(_nativeHandle != 0L)
		{
			TestProbesBridge.freeNativeHandle(_nativeHandle);
			_nativeHandle = 0L;
		}
	}

	/**
	 * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
	 * cannot free it during the call. A task that runs after dispose fails instead.
	 */
	private long liveNativeHandle()
	{
		if (_nativeHandle == 0)
		{
			throw new IllegalStateException("Native handle has been disposed");
		}
		return _nativeHandle;
	}

	@Override
	public Future<Void> enable(final boolean enable)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TestProbesBridge.this) {
					// The Future completes only when the runner executes the task. A disposed
					// handle shows up as an IllegalStateException, which get rethrows inside an
					// ExecutionException.
					TestProbesBridge.enable(liveNativeHandle(), enable);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> dispatchProbe(final int probeId, final String file, final String parameters)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TestProbesBridge.this) {
					// probeId, file and parameters go to native unchanged, and this variant
					// returns no result.
					TestProbesBridge.dispatchProbe(liveNativeHandle(), probeId, file, parameters);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<String> dispatchProbeAndGetResult(final int probeId, final String file, final String parameters)
	{
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				synchronized (TestProbesBridge.this) {
					// The String from native becomes the Future's value. Returning from inside
					// synchronized still releases the lock.
					return TestProbesBridge.dispatchProbeAndGetResult(liveNativeHandle(), probeId, file, parameters);
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	private native static void  enable(long nativePointer, boolean enable);
	private native static void  dispatchProbe(long nativePointer, int probeId, String file,String parameters);
	private native static String dispatchProbeAndGetResult(long nativePointer, int probeId, String file,String parameters);
	private native static void freeNativeHandle(long nativePointer);
	/**
	 * Zero means there is no live handle.
	 */
	private long _nativeHandle;
	private IWhiteboardMethodRunner _whiteboardMethodRunner;
}
