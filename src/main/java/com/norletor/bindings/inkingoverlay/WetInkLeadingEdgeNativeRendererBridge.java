/*
 * Wraps a native renderer handle so Java code can drive it: each method forwards to a static
 * native function along with the stored handle. The handle is created in the constructor and
 * released by dispose, which finalize also calls. Calls that return this can be chained.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class WetInkLeadingEdgeNativeRendererBridge
{
    public WetInkLeadingEdgeNativeRendererBridge(int penType, float penThickness, int penColor )
    {
        _nativeHandle = createNativeHandle(penType, penThickness, penColor);
    }

    /**
     * Zeroing the handle after freeing makes a second call do nothing, including the one made from
     * finalize after an explicit dispose.
     */
    public void dispose()
    {
        if(_nativeHandle != 0)
        {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        dispose();
    }

    /**
     * Returns this so that configuration and point calls can be chained.
     */
    public WetInkLeadingEdgeNativeRendererBridge addPoint(float x, float y, float pressure, long timestampMillis)
    {
        nativeAddPoint(_nativeHandle, x, y, pressure, timestampMillis);
        return this;
    }

    public WetInkLeadingEdgeNativeRendererBridge setIgnorePressure(boolean ignorePressure)
    {
        nativeSetIgnorePressure(_nativeHandle, ignorePressure);
        return this;
    }

    /**
     * The threshold is passed through as given, and the native result is returned unchanged; the
     * caller supplies it in milliseconds.
     */
    public long retirePoints(long threshold)
    {
        return nativeRetirePoints(_nativeHandle, threshold);
    }

    public void render()
    {
        nativeRender(_nativeHandle);
    }

    public Bitmap getBitmap()
    {
        return nativeGetBitmap(_nativeHandle);
    }

    public PointF getBitmapTopLeftScreenPosition()
    {
        return nativeGetBitmapTopLeftScreenPosition(_nativeHandle);
    }

    public void clear()
    {
        nativeClear(_nativeHandle);
    }

    public void reinitialize(int penType, float thickness, int penColor)
    {
        nativeReinitialize(_nativeHandle, penType, thickness, penColor);
    }

    public void setMaxBitmapSize(int width, int height)
    {
        nativeSetMaxBitmapSize( _nativeHandle, width, height );
    }

    public void setClearColor(int clearColor)
    {
        nativeSetClearColor( _nativeHandle, clearColor );
    }

    /**
     * The caller reads this before and after render and treats a change as a sign that a new
     * bitmap was produced.
     */
    public long getRenderedBitmapCount()
    {
        return nativeGetRenderedBitmapCount(_nativeHandle);
    }

    /**
     * Zero means no native object is held; dispose relies on this value.
     */
    private long _nativeHandle;

    private static native long createNativeHandle(int penType, float thickness, int penColor);
    private static native void freeNativeHandle(long handle);
    private static native void nativeAddPoint(long handle, float x, float y, float pressure, long timestampMillis);
    private static native void nativeSetIgnorePressure(long handle, boolean ignorePressure);
    private static native long nativeRetirePoints(long handle, long threshold);
    private static native void nativeRender(long handle);
    private static native Bitmap nativeGetBitmap(long handle);
    private static native PointF nativeGetBitmapTopLeftScreenPosition(long handle);
    private static native long nativeGetRenderedBitmapCount(long handle);
    private static native void nativeClear(long handle);
    private static native void nativeReinitialize(long handle, int penType, float thickness, int penColor);
    private static native void nativeSetMaxBitmapSize(long handle, int width, int height);
    private static native void nativeSetClearColor(long handle, int clearColor);
}
