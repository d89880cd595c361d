/*
 * GLSurfaceView renderer that draws the whiteboard workspace on the GL thread and can hold a frame
 * until an outside Future completes. onSurfaceCreated fetches the workspace and onSurfaceChanged
 * sizes its viewport. onDrawFrame draws the canvas and then, except on the first frame after a
 * create or resize, waits up to a timeout on a pending Future. That Future comes from a posted
 * callback or from blockSwapBufferUntilFutureIsDone. Both are held in AtomicReferences, so other
 * threads can post them while the GL thread consumes each one once. After finish, the callbacks
 * skip all workspace work.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import com.norletor.egl.mutablerenderbuffer.ModeSwitcher;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WorkspaceViewRenderer implements GLSurfaceView.Renderer,
        ModeSwitcher.IRedrawRectProvider,
        ModeSwitcher.ICanvasPresenter,
        IWorkspaceViewRendererControl {

    final String LOG_TAG = this.getClass().getSimpleName();

    private IWhiteboard _whiteboard;
    private WorkspaceBridge _workspace;

    //region Listener
    public interface Listener {
        void onAfterWorkspaceCreate();
        void onAfterWorkspaceResized();
        void onAfterWorkspaceDrewFirstFrame();
        void onAfterDrewFrame();
    }

    /**
     * Default do-nothing listener, so callbacks need no null checks; setListener(null) restores
     * it.
     */
    class NullListener implements Listener {
        @Override
        public void onAfterWorkspaceCreate() {}
        @Override
        public void onAfterWorkspaceResized() {}
        @Override
        public void onAfterWorkspaceDrewFirstFrame() {}
        @Override
        public void onAfterDrewFrame() {}
    }

    private Listener _listener = new NullListener();

    private IProfilingDataCollector _profilingDataCollector;

    public void setListener(Listener listener) {
        if (listener == null) {
            _listener = new NullListener();
        } else {
            _listener = listener;
        }
    }
    //endregion

    private boolean _firstDrawFrame = false;
    /**
     * Once finish sets it, it stays true, because nothing here resets it.
     */
    private boolean _finished = false;

    /**
     * Posted from any thread and taken with getAndSet(null) on the GL thread, so each Future holds
     * back at most one frame.
     */
    AtomicReference<Future<Void>> _blockSwapBufferFuture = new AtomicReference<>();

    AtomicReference<IBlockSwapBufferCallback> _blockSwapBufferCallback = new AtomicReference<>();

    /**
     * Default wait in milliseconds, used by the one-argument overload.
     */
    final int DEFAULT_BLOCK_SWAPBUFFER_FUTURE_TIMEOUT_MS = 16;
    /**
     * Shared by all later waits, including the callback path. A custom timeout stays in effect
     * until the one-argument overload resets it to the default.
     */
    int _blockSwapBufferFutureTimeOutMS = DEFAULT_BLOCK_SWAPBUFFER_FUTURE_TIMEOUT_MS;

    public WorkspaceViewRenderer(IWhiteboard whiteboard) {
        _whiteboard = whiteboard;
    }

    @Override
    public void blockSwapBufferUntilFutureIsDone(Future<Void> future) {
        blockSwapBufferUntilFutureIsDone(future, DEFAULT_BLOCK_SWAPBUFFER_FUTURE_TIMEOUT_MS);
    }

    @Override
    public void blockSwapBufferUntilFutureIsDone(Future<Void> future, int timeout_ms) {
        this._blockSwapBufferFuture.set(future);
        this._blockSwapBufferFutureTimeOutMS = timeout_ms;
    }

    @Override
    public void blockSwapBufferUntilFutureIsDone(IBlockSwapBufferCallback callback) {
        // On the next waiting frame, a posted callback takes precedence over a posted Future,
        // which stays queued for a later frame.
        _blockSwapBufferCallback.set(callback);
    }

    @Override
    public RectF getRedrawRect() {
        // Relies on onSurfaceCreated having assigned _workspace, which is null before then.
        return _workspace.getLastRedrawRect();
    }

    @Override
    public void presentCanvas() {
        _workspace.presentCanvas(false);
    }

    public void setProfilingDataCollector(IProfilingDataCollector profilingDataCollector) {
        _profilingDataCollector = profilingDataCollector;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        if(_finished) {
            return;
        }

        if (_workspace != null) {
            _workspace = null;
        }
        // With WhiteboardBridge, getWorkspace returns the cached bridge, so a recreated surface
        // reuses the same workspace object.
        _workspace = (WorkspaceBridge) _whiteboard.getWorkspace();

        if (_workspace != null) {
            _listener.onAfterWorkspaceCreate();
        }

        // Marks the next frame as first, so it fires onAfterWorkspaceDrewFirstFrame instead of
        // waiting on a Future.
        _firstDrawFrame = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        if(_finished) {
            return;
        }

        if (_workspace != null) {
            _workspace.setViewportRect(0, 0, width, height);
            _listener.onAfterWorkspaceResized();
        }

        // A resize also resets the flag, so the first-frame event fires again after every size
        // change.
        _firstDrawFrame = true;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {

        // Reported before the finished check, so a finished renderer still records a begin with no
        // matching end.
        if (_profilingDataCollector != null) {
            _profilingDataCollector.onRenderBegin();
        }

        if(_finished) {
            return;
        }

        if (_workspace != null) {
            _workspace.drawCanvasToPrimarySurface();
        }

        // On a first frame, any pending Future or callback is left in place and consumed on the
        // next frame.
        if (_firstDrawFrame) {
            _listener.onAfterWorkspaceDrewFirstFrame();
            _firstDrawFrame = false;
        } else if (_workspace != null) {
            waitOnBlockSwapBufferFutureAndClear(gl10);
        }

        if (_profilingDataCollector != null) {
            _profilingDataCollector.onRenderEnd();
        }

        _listener.onAfterDrewFrame();
    }

    public void finish() {
        _finished = true;
    }

    private void waitOnBlockSwapBufferFutureAndClear(GL10 gl10) {
        IBlockSwapBufferCallback callback = _blockSwapBufferCallback.getAndSet(null);
        Future<Void> future = null;

        if (callback != null) {
            future = callback.onSwapBufferBlocking();
        } else {
            future = _blockSwapBufferFuture.getAndSet(null);
        }

        if (future != null) {
            // Submits the queued GL commands before blocking, so the GPU can work through them
            // during the wait.
            gl10.glFlush();

            // Any exception from get, including a timeout, is caught and ignored, so the frame
            // proceeds after at most the timeout.
            try {
                //wait for the completion of the future
                future.get(_blockSwapBufferFutureTimeOutMS, TimeUnit.MILLISECONDS);
            } catch (Exception e) {

            }
        }
    }
}
