/*
 * Wraps a native annotation-editing configurator behind its handle. Each public call builds a
 * FutureTask, hands it to the whiteboard method runner and returns it at once; the native call
 * happens only when the runner runs the task. Tasks and dispose lock the same bridge, so a native
 * call never overlaps freeing the handle.
 */
package com.norletor.bindings.whiteboard;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A bridge which allows the application to control the Annotation Editing
 */
public class AnnotationEditingConfiguratorBridge implements IAnnotationEditingConfigurator {

	private final IWhiteboardMethodRunner _whiteboardMethodRunner;
	/**
	 * Zero marks a freed handle; dispose and liveNativeHandle read it under the bridge's lock.
	 */
	private long _nativeHandle;

	public AnnotationEditingConfiguratorBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
		_nativeHandle = nativeHandle;
		_whiteboardMethodRunner = whiteboardMethodRunner;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	/**
	 * A second call finds zero and does nothing, so finalize after an explicit dispose frees
	 * nothing twice.
	 */
	public synchronized void dispose() {
		if (_nativeHandle != 0) {
			freeNativeHandle(_nativeHandle);
			_nativeHandle = 0;
		}
	}

	/**
	 * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
	 * cannot free it during the call. A task that runs after dispose fails instead.
	 */
	private long liveNativeHandle() {
		if (_nativeHandle == 0) {
			throw new IllegalStateException("Native handle has been disposed");
		}
		return _nativeHandle;
	}

	@Override
	public Future<Void> setExcludedPropertiesForCloneAndCopy(final List<String> excludedProperties) {
		FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
			public Void call() throws Exception {
				synchronized (AnnotationEditingConfiguratorBridge.this) {
					// The list reference is read when the task runs, so changes the caller makes
					// to it before then reach native code.
					setExcludedPropertiesForCloneAndCopy(liveNativeHandle(), excludedProperties);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
		// Any exception from the call, including the disposed-handle one, is kept by the task and
		// rethrown from get as ExecutionException.
		return futureVoid;
	}

	@Override
	public Future<List<String>> getExcludedPropertiesForCloneAndCopy() {
		FutureTask<List<String>> futureList = new FutureTask<>(new Callable<List<String>>() {
			public List<String> call() throws Exception {
				synchronized (AnnotationEditingConfiguratorBridge.this) {
					return getExcludedPropertiesForCloneAndCopy(liveNativeHandle());
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(futureList);
		return futureList;
	}

	private static native void freeNativeHandle(long nativeHandle);

	private static native void setExcludedPropertiesForCloneAndCopy(long nativeHandle, List<String> excludedProperties);

	private static native List<String> getExcludedPropertiesForCloneAndCopy(long nativeHandle);

}
