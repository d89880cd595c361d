/*
 * Exposes a native text editor through a handle and turns each editing call into a FutureTask
 * queued on the whiteboard method runner, returned as the Future. Every task takes this bridge's
 * lock, gets the handle from liveNativeHandle and makes one static native call, so editing calls
 * never overlap dispose, which frees and zeroes the handle under the same lock. Overloads without
 * a coordinate space forward with SCREEN. The interactive and noninteractive start methods differ
 * only in the isInteractive flag passed to native. Annotation arguments are unwrapped to their
 * native handles inside the tasks.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class TextEditorBridge implements ITextEditor
{
	/**
	 * The handle and runner are stored as given, and nothing is queued until a method is called.
	 */
	public TextEditorBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner)
	{
		_nativeHandle = nativeHandle;
		_whiteboardMethodRunner = whiteboardMethodRunner;
	}

	/**
	 * Frees the handle at collection if dispose was not called first.
	 */
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}

	/**
	 * The handle is zeroed even when it already was zero, so calling this again is harmless.
	 */
	public synchronized void dispose()
	{
		if(_nativeHandle != 0L)
		{
			TextEditorBridge.freeNativeHandle(_nativeHandle);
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
	public Future<Void> addEventListener(final ITextEditingEventListener rlistener)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					TextEditorBridge.addEventListener(liveNativeHandle(), rlistener);
				}
				// The listener is recorded only after native registration returns normally, and
				// outside the lock. The list keeps each listener reachable from Java for as long
				// as this bridge is reachable.
				_textEditingEventListeners.add(rlistener);
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Boolean> startNoninteractiveEditing(final IAnnotationList editableAnnotation)
	{
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// The cast to AnnotationListBridge runs inside the task, so any other
					// IAnnotationList implementation fails with a ClassCastException delivered
					// through the Future, not at the call. false marks the session as
					// noninteractive.
					return TextEditorBridge.startEditing(liveNativeHandle(), ((AnnotationListBridge)editableAnnotation).getNativeHandle(), false);
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Boolean> startNoninteractiveEditing(IAnnotationList editableAnnotation, PointF keyboardCaretPositionInScreenCoordinate)
	{
		// Defaults the caret coordinate space to SCREEN, the space this overload's point is given
		// in.
		return startNoninteractiveEditing(editableAnnotation, TextEditorCoordinateSpace.SCREEN, keyboardCaretPositionInScreenCoordinate);
	}

	@Override
	public Future<Boolean> startNoninteractiveEditing(final IAnnotationList editableAnnotation, final TextEditorCoordinateSpace setKeyboardCaretSpaceCoordinates, final PointF keyboardCaretPos)
	{
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// The coordinate space goes to native as its enum ordinal (LOCAL 0, CANVAS 1,
					// SCREEN 2), so reordering TextEditorCoordinateSpace changes what native
					// receives. keyboardCaretPos is captured by reference, so changes made to that
					// PointF before the task runs are seen by native.
					return TextEditorBridge.startEditingAndMoveKeyboardCaret(liveNativeHandle(), ((AnnotationListBridge)editableAnnotation).getNativeHandle(), false, setKeyboardCaretSpaceCoordinates.ordinal(),keyboardCaretPos);
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Boolean> startEditing(final IAnnotationList editableAnnotation)
	{
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// true marks the session as interactive; in every other respect this matches
					// startNoninteractiveEditing with only an annotation.
					return TextEditorBridge.startEditing(liveNativeHandle(), ((AnnotationListBridge)editableAnnotation).getNativeHandle(), true);
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Boolean> startEditing(IAnnotationList editableAnnotation, PointF keyboardCaretPositionInScreenCoordinate)
	{
		// Uses the same SCREEN default as the noninteractive overload.
		return startEditing(editableAnnotation, TextEditorCoordinateSpace.SCREEN, keyboardCaretPositionInScreenCoordinate);
	}

	@Override
	public Future<Boolean> startEditing(final IAnnotationList editableAnnotation, final TextEditorCoordinateSpace setKeyboardCaretSpaceCoordinates, final PointF keyboardCaretPos)
	{
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// Uses the same ordinal mapping and PointF capture as the noninteractive
					// variant, but with isInteractive set to true.
					return TextEditorBridge.startEditingAndMoveKeyboardCaret(liveNativeHandle(), ((AnnotationListBridge)editableAnnotation).getNativeHandle(), true, setKeyboardCaretSpaceCoordinates.ordinal(),keyboardCaretPos);
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> handleKeyboardEvent(final KeyEvent event)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// The KeyEvent is passed to native as it is when the task runs.
					TextEditorBridge.handleKeyboardEvent(liveNativeHandle(), event);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> handleShortcutEvent(final KeyEvent event)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// Shortcut events go to a different native entry point from ordinary key
					// events.
					TextEditorBridge.handleShortcutEvent(liveNativeHandle(), event);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> endEditing()
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// Both end methods pass only the handle; endEditingAndKeepSelection differs
					// only in which native call it makes.
					TextEditorBridge.endEditing(liveNativeHandle());
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> endEditingAndKeepSelection()
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					TextEditorBridge.endEditingAndKeepSelection(liveNativeHandle());
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Boolean> isEditingInProgress()
	{
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// The answer reflects the editor's state when the task runs, after any tasks
					// the runner executed before it, not the state at the time of this call.
					return TextEditorBridge.isEditingInProgress(liveNativeHandle());
				}
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> insertText(final String text)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					TextEditorBridge.insertText(liveNativeHandle(), text);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> replaceText(final int beforeCaret, final int afterCaret, final String text)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// beforeCaret and afterCaret go to native unchanged together with the
					// replacement text, with no range check on the Java side.
					TextEditorBridge.replaceText(liveNativeHandle(), beforeCaret, afterCaret, text);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> replaceAllText(final String text)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					TextEditorBridge.replaceAllText(liveNativeHandle(), text);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	@Override
	public Future<Void> deleteText(IAnnotationList editableAnnotation, PointF beginCaret, PointF endCaret)
	{
		// SCREEN is the default space for both caret points.
		return deleteText(editableAnnotation, TextEditorCoordinateSpace.SCREEN, beginCaret, endCaret);
	}

	@Override
	public Future<Void> deleteText(final IAnnotationList editableAnnotation, final TextEditorCoordinateSpace keyboardCaretSpaceCoordinates, final PointF beginCaretPos, final PointF endCaretPos)
	{
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				synchronized (TextEditorBridge.this) {
					// Both caret points are in the given space, sent as its ordinal. As in the
					// start methods, the annotation is unwrapped to its native handle inside the
					// task.
					TextEditorBridge.deleteText(liveNativeHandle(), ((AnnotationListBridge)editableAnnotation).getNativeHandle(),keyboardCaretSpaceCoordinates.ordinal(),beginCaretPos,endCaretPos);
				}
				return null;
			}
		});
		_whiteboardMethodRunner.executeOnWhiteboardThread(task);
		return task;
	}

	private static native void addEventListener(long nativePointer, ITextEditingEventListener rlistener);
	private static native boolean startEditing(long nativePointer, long annotationList, boolean isInteractive);
	private static native boolean startEditingAndMoveKeyboardCaret(long nativePointer, long annotationList, boolean isInteractive, int keyboardCaretSpaceCoordinates, PointF keyboardCaretPos);
	private static native void replaceText(long nativePointer, int beforeCaret, int afterCaret, String text);
	private static native void handleKeyboardEvent(long nativePointer, KeyEvent event);
	private static native void handleShortcutEvent(long nativePointer, KeyEvent event);
	private static native void endEditing(long nativePointer);
	private static native void endEditingAndKeepSelection(long nativePointer);
	private static native boolean isEditingInProgress(long nativePointer);
	private static native void insertText(long nativePointer, String text);
	private static native void replaceAllText(long nativePointer, String text);
	private static native void deleteText(long nativePointer,long annotationList, int keyboardCaretSpaceCoordinates, PointF beginCaret, PointF endCaret);
	private static native void freeNativeHandle(long nativePointer);

	/**
	 * Zero once disposed, and liveNativeHandle then throws in every queued task.
	 */
	private long _nativeHandle;
	private IWhiteboardMethodRunner _whiteboardMethodRunner;
	private List<ITextEditingEventListener> _textEditingEventListeners = new ArrayList<ITextEditingEventListener>();
}
