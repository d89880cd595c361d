/*
 * Carries one viewport change to listeners, namely elapsed time, the new viewport rectangle and a
 * doNotEcho flag, through the Args getters.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;

public class ViewportChangedEventListenerArgs implements IViewportChangedEventListener.Args {

    long _elapseTime;
    boolean _doNotEcho;
    RectF _viewportRect;

    ViewportChangedEventListenerArgs(long elapseTime, RectF viewportRect)
    {
        _elapseTime = elapseTime;
        // Stores the RectF reference rather than a copy, so later changes the creator makes to
        // that rectangle show through getViewportRect.
        _viewportRect = viewportRect;
        // The two-argument form is equivalent to passing doNotEcho as false.
        _doNotEcho = false;
    }

    ViewportChangedEventListenerArgs(long elapseTime, RectF viewportRect, boolean doNotEcho)
    {
        _elapseTime = elapseTime;
        _viewportRect = viewportRect;
        _doNotEcho = doNotEcho;
    }

    @Override
    public long getElapseTime() {
        return _elapseTime;
    }

    @Override
    public RectF getViewportRect() {
        return _viewportRect;
    }

    @Override
    public boolean getDoNotEcho() {
        return _doNotEcho;
    }
}
