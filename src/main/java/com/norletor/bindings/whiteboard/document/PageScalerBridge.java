package com.norletor.bindings.whiteboard.document;

import android.graphics.RectF;

import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/** Controls the scaling of page content. */
public class PageScalerBridge implements IPageScaler {

	private long _nativeHandle;
	private IWhiteboardMethodRunner _whiteboardMethodRunner;

	/** Initializes a new instance of the PageScaler class.
	 * 
	 * @param nativeHandle
	 *            An identifier that enables binding managed and unmanaged objects.
	 * @param whiteboardMethodRunner
	 *            Runs the scaling calls on the Whiteboard thread. */
	public PageScalerBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
		_nativeHandle = nativeHandle;
		_whiteboardMethodRunner = whiteboardMethodRunner;
	}

	/** Finalizes an instance of the PageScaler class. */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		this.dispose();
	}

	/** Disposes of the code bridge created for the interopability framework But: the object may still exist. */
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

	/** Scales the page content based on selected parameters.
	 * 
	 * @param pageId
	 *            The unique identifier for the page whose content is scaled.
	 * @param bounds
	 *            The bounds to scale the page content to.
	 * @param mode
	 *            Defines the scope of the scaling operation: specifically whether images are excluded or if page shapes substance is
	 *            included.
	 * @param addToUndoRedoStack
	 *            Controls whether the update can be undone.
	 * @return A Future to track the completion of the Async operation. */
	public Future<Void> scaleContent(final UUID pageId, final RectF bounds, final ScaleMode mode, final boolean addToUndoRedoStack) {
		// The native call is deferred into a task, so nothing is scaled until the Whiteboard
		// thread runs it.
		FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// The UUID is split into its two 64-bit halves. The rectangle is passed as left,
				// top, width and height, not right and bottom. The mode is passed as its ordinal,
				// so ScaleMode's declaration order must match what native code expects. The handle
				// is read when the task runs, so a task that runs after dispose fails with
				// IllegalStateException.
				synchronized (PageScalerBridge.this) {
					PageScalerBridge.scaleContent(liveNativeHandle(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), bounds.left,
							bounds.top, bounds.width(), bounds.height(), mode.ordinal(), addToUndoRedoStack);
				}
				return null;
			}
		});
		// The returned Future completes only after the runner executes the task.
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	private static native void freeNativeHandle(long nativeHandle);

	private static native void scaleContent(long nativeHandle, long pageId_MSB, long pageId_LSB, float x, float y, float width, float height,
			int mode, boolean addToUndoRedoStack);
}
