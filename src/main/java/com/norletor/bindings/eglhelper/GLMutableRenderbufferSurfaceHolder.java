package com.norletor.bindings.eglhelper;

import android.view.Choreographer;
import android.view.SurfaceHolder;

/**
 * Interface for callbacks to a glcontext that will perform GPU drawing operations.<br>
 * <p>This Class is prepared to mimic Android {@link android.view.SurfaceView}'s
 * {@link android.view.SurfaceHolder.Callback} methods, but is not a proper
 * surface holder object.<br>It's purpose is to allow instantiation of a native eglcontext upon surface
 * creation and manage its lifecycle following the surface updates.</p>
 */
public abstract class GLMutableRenderbufferSurfaceHolder implements
        SurfaceHolder.Callback, Choreographer.FrameCallback {
    /**
     * Pointer to the native holder, or 0 once dispose has run. It is passed unchanged to every
     * native surface call.
     */
    long _nativeHandle;
    boolean _enableChoreographerSupport = true;

    /**
     * Instantiates a new surface holder.
     *
     * @param enableChoreographerSupport set to true if renderFrame should be
     *                                   called as a Choreographer callback.
     */
    public GLMutableRenderbufferSurfaceHolder(boolean enableChoreographerSupport) {
        // The native object exists from construction, before any surface callback, so
        // getNativeSurfaceHolderHandle is nonzero until dispose.
        _nativeHandle = createNativeHandle();
        _enableChoreographerSupport = enableChoreographerSupport;
    }

    /**
     * Instantiates a new surface holder.
     */
    public GLMutableRenderbufferSurfaceHolder() {
        this(true);
    }

    /**
     * Override to render a frame; called from the Choreographer callback when it is enabled.
     *
     * @see #GLMutableRenderbufferSurfaceHolder(boolean)
     * @see android.view.Choreographer.FrameCallback
     */
    protected void renderFrame(long frameTimeNanos) {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // dispose ignores a zero handle, so an explicit dispose followed by finalization frees the
        // native object only once.
        dispose();
    }

    /**
     * Frees the native object and marks its pointer as null.
     */
    public void dispose() {
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            // Zeroing the handle makes any later dispose call do nothing.
            _nativeHandle = 0;
        }
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each callback runs in the same order: the subclass hook before the native call, then the
        // hook after it.
        onBeforeSurfaceCreated(holder);

        surfaceCreated(_nativeHandle, holder);

        onAfterSurfaceCreated(holder);
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        onBeforeSurfaceChanged(holder, format, width, height);

        surfaceChanged(_nativeHandle, holder, format, width, height);

        if (_enableChoreographerSupport) {
            // Removing before posting leaves at most one pending callback. Without it, repeated
            // surfaceChanged calls would queue duplicates and renderFrame would run more than once
            // per frame.
            Choreographer.getInstance().removeFrameCallback(this);
            Choreographer.getInstance().postFrameCallback(this);
        }

        onAfterSurfaceChanged(holder, format, width, height);
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onBeforeSurfaceDestroyed(holder);

        surfaceDestroyed(_nativeHandle, holder);

        if (_enableChoreographerSupport) {
            // Stops the per-frame loop that surfaceChanged started.
            Choreographer.getInstance().removeFrameCallback(this);
        }

        onAfterSurfaceDestroyed(holder);
    }

    /* (non-Javadoc)
     * Calls {@link renderFrame} for actual rendering
     * @see android.view.Choreographer.FrameCallback#doFrame(long)
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        // Checked again so a callback never renders when Choreographer support is off.
        if (_enableChoreographerSupport) {

            renderFrame(frameTimeNanos);

            // Re-posting keeps renderFrame running every frame until surfaceDestroyed removes the
            // callback.
            Choreographer.getInstance().postFrameCallback(this);

        }
    }

    /**
     * Returns a pointer to the native surface holder.
     *
     * @return A pointer to the native surface holder.
     */
    public long getNativeSurfaceHolderHandle() {
        return _nativeHandle;
    }

    private static native long createNativeHandle();

    private static native void freeNativeHandle(long nativeHandle);

    private static native void surfaceCreated(long nativeHandle, SurfaceHolder holder);

    private static native void surfaceDestroyed(long nativeHandle, SurfaceHolder holder);

    private static native void surfaceChanged(long nativeHandle, SurfaceHolder holder, int format, int width, int height);

    protected void onBeforeSurfaceCreated(SurfaceHolder holder) {
    }

    protected void onAfterSurfaceCreated(SurfaceHolder holder) {
    }

    protected void onBeforeSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    protected void onAfterSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    protected void onBeforeSurfaceDestroyed(SurfaceHolder holder) {
    }

    protected void onAfterSurfaceDestroyed(SurfaceHolder holder) {
    }
}
