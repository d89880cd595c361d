/*
 * Forwards undo, redo and undo-stack listener calls to a native command manager. Each public
 * method wraps its native call in a FutureTask, gives the task to the whiteboard method runner to
 * run on the whiteboard thread, and returns the task at once as the Future. The result or any
 * exception only surfaces through get(). Every task takes this bridge's monitor, the same one
 * dispose holds, so a native call and the freeing of the handle cannot overlap. A task that runs
 * after dispose fails with IllegalStateException, and registered listeners are held in a map keyed
 * by the ID the native side assigns.
 */
package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CommandManagerBridge implements ICommandManager {

    /**
     * Zero marks a disposed bridge; liveNativeHandle and dispose both read it under this object's
     * monitor.
     */
    private long _nativeHandle = 0;
    /**
     * Keys are the IDs returned by the native addListener; entries are added in the addListener
     * task and removed in the removeListener task.
     */
    private Map<UUID, IUndoStackEventListener> _undoStackEventListeners = new HashMap<UUID, IUndoStackEventListener>();
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    public CommandManagerBridge(long nativehandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
        _nativeHandle = nativehandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {

        super.finalize();
        dispose();
    }

    /**
     * Being synchronized, dispose waits for any task that is inside a native call before freeing,
     * and zeroing afterwards turns repeat calls into no-ops.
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
    public Future<Boolean> canUndo() {

        // The answer reflects the undo stack when the task runs on the whiteboard thread, not when
        // canUndo was called, so an undo queued earlier can change it.
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    return canUndo(liveNativeHandle());
                }
            }
        });

        // The task only runs when the runner executes it; until then get() without a timeout
        // blocks.
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Boolean> canRedo() {

        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    return canRedo(liveNativeHandle());
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> undo() {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    undo(liveNativeHandle());
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> redo() {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    redo(liveNativeHandle());
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> clearUndoRedoStack() {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    clearUndoRedoStack(liveNativeHandle());
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<UUID> addListener(final IUndoStackEventListener listener) {

        FutureTask<UUID> task = new FutureTask<UUID>(new Callable<UUID>() {

            @Override
            public UUID call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    // The native ID string is parsed and stored in the same locked block, so the
                    // returned UUID always matches a key in the map.
                    UUID resultID = UUID.fromString(addListener(liveNativeHandle(), listener));
                    _undoStackEventListeners.put(resultID, listener);
                    return resultID;
                }
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> removeListener(final UUID listenerId) {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                synchronized (CommandManagerBridge.this) {
                    // Lowercasing with Locale.US keeps the key independent of the default locale;
                    // a null listenerId throws here, and get() reports it as an
                    // ExecutionException.
                    removeListener(liveNativeHandle(), listenerId.toString().toLowerCase(java.util.Locale.US));
                }
                _undoStackEventListeners.remove(listenerId);
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    private static native boolean canUndo(long nativehandle);

    private static native boolean canRedo(long nativehandle);

    private static native void undo(long nativehandle);

    private static native void redo(long nativehandle);

    private static native void clearUndoRedoStack(long nativehandle);

    private static native String addListener(long nativehandle, IUndoStackEventListener listener);

    private static native void removeListener(long nativehandle, String key);

    private static native void freeNativeHandle(long nativehandle);
}
