/*
 * Draws wet-ink bitmaps onto a UniqueCanvas held in an AtomicReference, so the canvas can be
 * swapped or absent between calls. Each drawing method reads the reference once and does nothing
 * when it is null, and isActive reports whether a canvas is present.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norletor.iq.inkaccelerator.proxy.UniqueCanvas;

import java.util.concurrent.atomic.AtomicReference;

public class WetInkLeadingEdgeiQInkAcceleratorRenderer implements IWetInkLeadingEdgeDirectFramebufferRenderer
{
    /**
     * A null canvas is accepted here and leaves the renderer inactive until setCanvas supplies
     * one.
     */
    public WetInkLeadingEdgeiQInkAcceleratorRenderer(UniqueCanvas uniqueCanvas)
    {
        _uniqueCanvas.set(uniqueCanvas);
    }

    public void setCanvas(UniqueCanvas uniqueCanvas) {
        _uniqueCanvas.set(uniqueCanvas);
    }

    @Override
    public void clearScreen()
    {
        var uniqueCanvas = _uniqueCanvas.get();

        if(uniqueCanvas != null)
        {
            uniqueCanvas.clearScreen();
        }
    }

    @Override
    public void terminate()
    {
        var uniqueCanvas = _uniqueCanvas.get();
    }

    @Override
    public void renderBitmap(RectF client,
                             RectF theClip, int xDest, int yDest,
                             Bitmap renderTarget)
    {
        var uniqueCanvas = _uniqueCanvas.get();

        if (uniqueCanvas != null)
        {
            _point.set(xDest, yDest);
            // The clip is rounded outward to whole pixels, so a right edge of 10.4 becomes 11.
            theClip.roundOut(_rect);
            uniqueCanvas.drawBitmap(_point, renderTarget, _rect);
        }
    }

    @Override
    public void clearBitmap(RectF client, RectF theClip, int xDest, int yDest)
    {
        var uniqueCanvas = _uniqueCanvas.get();

        if (uniqueCanvas != null)
        {
            // Rounding outward clears every pixel the clip touches even partly, so a left edge of
            // 3.7 becomes 3.
            theClip.roundOut(_rect);
            uniqueCanvas.clear(_rect);
        }
    }

    @Override
    public boolean isActive()
    {
        return _uniqueCanvas.get() != null;
    }

    private AtomicReference<UniqueCanvas> _uniqueCanvas = new AtomicReference<UniqueCanvas>();
    /**
     * Scratch objects that each draw or clear call overwrites instead of allocating new ones.
     */
    private Rect _rect = new Rect();
    private Point _point = new Point();
}
