/*
 * Wraps a native selection-box configurator behind a handle and turns each interface call into a
 * FutureTask that is handed to the whiteboard method runner and returned as the caller's Future.
 * When it runs, each task takes this bridge's lock, checks the handle through liveNativeHandle and
 * makes one static native call. Dispose takes the same lock, frees the handle and zeroes it, so
 * tasks that run later fail instead of using a freed handle. Registered handlers and listeners are
 * also kept in Java lists once their native registration succeeds.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SelectionBoxConfiguratorBridge implements ISelectionBoxConfigurator
{
	/**
	 * The handle is stored as given, and dispose, whether called directly or from finalize, is
	 * what frees it.
	 */
	public SelectionBoxConfiguratorBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner)
	{
		_nativeHandle = nativeHandle;
		_whiteboardMethodRunner = whiteboardMethodRunner;
	}

	/**
	 * Runs dispose when the object is collected, so a bridge that was never disposed still frees
	 * its handle. An earlier explicit dispose makes this do nothing, because the handle is then
	 * zero.
	 */
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}

	/**
	 * Safe to call more than once: a second call finds a zero handle and skips freeNativeHandle.
	 */
	public synchronized void dispose()
	{
		if(_nativeHandle != 0L)
		{
			SelectionBoxConfiguratorBridge.freeNativeHandle(_nativeHandle);
		}
		_nativeHandle = 0L;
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
	public Future<ISelectionAdorner> addAdorner(final int operation, final Bitmap icon, final Bitmap iconPressed)
	{
		// _nativeHandle is read when the task runs, not when addAdorner is called, so a dispose in
		// between makes the task fail with IllegalStateException.
		FutureTask<ISelectionAdorner> task = new FutureTask<ISelectionAdorner>(new Callable<ISelectionAdorner>() {
			@Override
			public ISelectionAdorner call() throws Exception {
				synchronized (SelectionBoxConfiguratorBridge.this) {
					// Both bitmaps are wrapped in new BitmapBridge objects for the native call.
					// The returned adorner is given this bridge's runner before the Future
					// completes with it.
					SelectionAdornerBridge ret = SelectionBoxConfiguratorBridge.addAdorner(liveNativeHandle(), operation, new BitmapBridge(icon), new BitmapBridge(iconPressed));
					ret.setRunner(_whiteboardMethodRunner);
					return ret;
				}
			}
		});
		// The Future completes only when the runner executes the task. An exception from
		// liveNativeHandle or the native call is kept by the FutureTask and rethrown from get
		// inside an ExecutionException.
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> enableAdorner(final int operation, final boolean enable)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (SelectionBoxConfiguratorBridge.this) {
					SelectionBoxConfiguratorBridge.enableAdorner(liveNativeHandle(), operation, enable);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> showAdorner(final int operation, final boolean hidePreviousAdornments, final boolean closeAnnotationBeingEdited)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (SelectionBoxConfiguratorBridge.this) {
					SelectionBoxConfiguratorBridge.showAdorner(liveNativeHandle(), operation, hidePreviousAdornments, closeAnnotationBeingEdited);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> showAdornerAt(final AdornerAlignment alignment)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (SelectionBoxConfiguratorBridge.this) {
					// alignment is read inside the task, so a null alignment fails there with a
					// NullPointerException, reported through the Future rather than at the call.
					SelectionBoxConfiguratorBridge.showAdornerAt(liveNativeHandle(), alignment.getValue());
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> register(final ISelectionAdornerHandler selectionAdornerHandler)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (SelectionBoxConfiguratorBridge.this) {
					SelectionBoxConfiguratorBridge.registerISelectionAdornerHandler(liveNativeHandle(), selectionAdornerHandler);
				}
				// Added only after native registration returns without throwing, and outside the
				// lock; registering the same handler twice adds it twice.
				_selectionAdornerHandlers.add(selectionAdornerHandler);
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> register(final IAnnotationSelectionChangedEventListener selectionChangedEventListener)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (SelectionBoxConfiguratorBridge.this) {
					SelectionBoxConfiguratorBridge.registerIAnnotationSelectionChangedEventListener(liveNativeHandle(), selectionChangedEventListener);
				}
				_annotationSelectionChangedEventListeners.add(selectionChangedEventListener);
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	private static native SelectionAdornerBridge addAdorner(long nativePointer, int operation, BitmapBridge icon, BitmapBridge iconPressed);
	private static native void enableAdorner(long nativePointer, int operation, boolean enable);
	private static native void showAdorner(long nativePointer, int operation, boolean hidePreviousAdornments, boolean closeAnnotationBeingEdited);
	private static native void showAdornerAt(long nativePointer, int alignment);
	private static native void registerISelectionAdornerHandler(long nativePointer, ISelectionAdornerHandler selectionAdornerHandler);
	private static native void registerIAnnotationSelectionChangedEventListener(long nativePointer, IAnnotationSelectionChangedEventListener selectionChangedEventListener);
	private static native void freeNativeHandle(long nativePointer);

	/**
	 * Zero means disposed, and liveNativeHandle rejects it.
	 */
	private long _nativeHandle = 0L;
	private IWhiteboardMethodRunner _whiteboardMethodRunner;
	/**
	 * These lists keep each registered handler and listener reachable from Java for as long as
	 * this bridge is reachable.
	 */
	private List<ISelectionAdornerHandler> _selectionAdornerHandlers = new ArrayList<ISelectionAdornerHandler>();
	private List<IAnnotationSelectionChangedEventListener> _annotationSelectionChangedEventListeners = new ArrayList<IAnnotationSelectionChangedEventListener>();
}
