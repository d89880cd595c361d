package com.norletor.bindings.whiteboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The GL view that shows a whiteboard's workspace. Its GL thread is the whiteboard thread: the
 * view is the method runner of its whiteboard, draws through WorkspaceViewRenderer and feeds the
 * touches it is given to the workspace's input sink as touch frames.
 */
public class WorkspaceView extends GLSurfaceView implements IWhiteboardMethodRunner {

    /**
     * Called on the whiteboard thread.
     */
    public interface Listener {
        void OnWorkspaceReady();
        void OnWorkspaceResized();
        void OnWorkspaceDrewFirstFrameAfterResize();
    }

    private IWhiteboard _whiteboard;
    private WorkspaceViewRenderer _renderer;
    private volatile Listener _listener;
    private SMARTToolSenseMetadataProvider _toolSenseMetadataProvider;
    private MotionEventToTouchFramesConverter _touchFramesConverter;

    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(IWhiteboard whiteboard, boolean translucent, boolean continuousRendering) {
        initialize(whiteboard, translucent, continuousRendering, false);
    }

    /**
     * Makes this view the whiteboard's method runner and starts rendering it. Must run before the
     * whiteboard's document or workspace is first asked for, so they queue their calls here.
     *
     * @param translucent         the canvas shows what lies behind the view where nothing is drawn
     * @param continuousRendering draw every frame rather than after each change
     * @param zOrderOnTop         place the surface above the window holding the view
     */
    public void initialize(IWhiteboard whiteboard, boolean translucent, boolean continuousRendering, boolean zOrderOnTop) {
        _whiteboard = whiteboard;
        ((WhiteboardBridge) whiteboard).setGLMethodRunner(this);

        _toolSenseMetadataProvider = new SMARTToolSenseMetadataProvider();
        _touchFramesConverter = new MotionEventToTouchFramesConverter(null, _toolSenseMetadataProvider);

        setEGLContextClientVersion(2);
        if (translucent) {
            setEGLConfigChooser(8, 8, 8, 8, 16, 8);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setZOrderOnTop(zOrderOnTop);

        _renderer = new WorkspaceViewRenderer(whiteboard);
        _renderer.setListener(new WorkspaceViewRenderer.Listener() {
            @Override
            public void onAfterWorkspaceCreate() {
                Listener listener = _listener;
                if (listener != null) {
                    listener.OnWorkspaceReady();
                }
            }

            @Override
            public void onAfterWorkspaceResized() {
                Listener listener = _listener;
                if (listener != null) {
                    listener.OnWorkspaceResized();
                }
            }

            @Override
            public void onAfterWorkspaceDrewFirstFrame() {
                Listener listener = _listener;
                if (listener != null) {
                    listener.OnWorkspaceDrewFirstFrameAfterResize();
                }
            }

            @Override
            public void onAfterDrewFrame() {
            }
        });
        setRenderer(_renderer);
        setRenderMode(continuousRendering ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    /**
     * Converts the event to touch frames for the workspace's input sink, which takes them on the
     * whiteboard thread. Events before initialize are not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_whiteboard == null) {
            return false;
        }
        _toolSenseMetadataProvider.onTouchEvent(event);
        getInputSink().handleTouchContacts(_touchFramesConverter.Convert(event));
        requestRender();
        return true;
    }

    /**
     * In firehose mode the input sink takes every contact frame as it comes.
     */
    public void startTouchInputFirehoseMode() {
        getInputSink().startFirehoseMode();
    }

    public void stopTouchInputFirehoseMode() {
        getInputSink().stopFirehoseMode();
    }

    private InputSinkBridge getInputSink() {
        return (InputSinkBridge) _whiteboard.getWorkspace().getInputSink();
    }

    /**
     * Queues the runnable on the GL thread and asks for a frame that shows its changes.
     */
    @Override
    public void executeOnWhiteboardThread(Runnable runnable) {
        queueEvent(runnable);
        requestRender();
    }

    /**
     * Runs the runnable on the calling thread, for callers already on the whiteboard thread.
     */
    public void executeDirectly(Runnable runnable) {
        runnable.run();
    }
}
