/*
 * Draws one frame of the wet-ink leading edge. Each render first flushes any pending clear, then
 * lets the provider update, then either copies the provider's bitmap into the framebuffer over the
 * last and current dirty rectangles or clears that region once the stroke is done. Clearing is
 * normally deferred through the Handler by a delay that defaults to 96 ms, using a snapshot of the
 * dirty rectangles and position. If the next render arrives first, the pending clear runs at once.
 * A negative bitmap position makes it clear the whole screen instead of the rectangles.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;

public class WetInkLeadingEdgeRenderer 
{
    /**
     * render calls onBeforeRender first, then removeBitmapFromRendering, then the position,
     * rectangle and bitmap getters, and finally onAfterRender.
     */
    public interface IBitmapProvider
    {
        RectF getLastDirtyRect();
        RectF getCurrentDirtyRect();
        Bitmap getBitmap();

        int getBitmapLeftScreenPosition();
        int getBitmapTopScreenPosition();

        boolean removeBitmapFromRendering(); // called after onBeforeRender - determines if a bitmap should be removed from rendering
        void onBeforeRender();
        void onAfterRender();
    }

    public WetInkLeadingEdgeRenderer(IWetInkLeadingEdgeDirectFramebufferRenderer framebufferRenderer, IBitmapProvider bitmapProvider, Handler msgHandler) 
    {
        _framebufferRenderer = framebufferRenderer;
        _bitmapProvider = bitmapProvider;
        _msgHandler = msgHandler;
    }

    public void setFramebufferRenderer(IWetInkLeadingEdgeDirectFramebufferRenderer framebufferRenderer)
    {
        _framebufferRenderer = framebufferRenderer;
    }

    /**
     * A delay of zero or less makes every finished stroke clear right away instead of being posted
     * to the handler.
     */
    public WetInkLeadingEdgeRenderer setFinishFramebufferRenderingDelay(long delayMillis)
    { 
        _finishFramebufferRenderingRunnableExecDelayMillis = delayMillis; 
        return this; 
    } 

    public void clearScreen() 
    {
        _framebufferRenderer.clearScreen();
    }

    public void render() 
    {
        render(false);
    }
    
    /**
     * When the flag is true, the delay passed on is 0, so the finished stroke is cleared
     * synchronously within this call.
     */
    public void render(boolean abandonEnquedFinishFramebufferRenderingRunnableOnScribble) 
    {
        // Runs before the provider updates, so a deferred clear uses its own snapshot and cannot
        // erase pixels drawn in this frame.
        executePendingFinishFramebufferRenderingRunnable();

        _bitmapProvider.onBeforeRender();
        
        if( _bitmapProvider.removeBitmapFromRendering() )
        {
            // remove the bitmap from rendering
            enqueueFinishFramebufferRendering(abandonEnquedFinishFramebufferRenderingRunnableOnScribble == true ?  0 : _finishFramebufferRenderingRunnableExecDelayMillis);
        }
        else
        {
            // render the _bitmap onto the device-specific frame buffer within last & current dirty rect, at the specified offset.
            _framebufferRenderer.renderBitmap(
                    _bitmapProvider.getLastDirtyRect(),
                    _bitmapProvider.getCurrentDirtyRect(),
                    _bitmapProvider.getBitmapLeftScreenPosition(),
                    _bitmapProvider.getBitmapTopScreenPosition(),
                    _bitmapProvider.getBitmap());
        }

        _bitmapProvider.onAfterRender();
    }

    public void terminate()
    {
        _framebufferRenderer.terminate();
    }

    public boolean isActive()
    {
        return _framebufferRenderer.isActive();
    }

    // this runnable removes the last rendered wet-ink leading edge bitmap after the specified delay
    private Runnable _finishFramebufferRenderingRunnable;
    /**
     * 96 ms is six 16 ms frames.
     */
    private long _finishFramebufferRenderingRunnableExecDelayMillis = 96;

    private Bitmap _clearBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    /**
     * Without a handler, or with a delay of 0 or less, the region is cleared immediately from the
     * provider's current values instead of from a snapshot.
     */
    void enqueueFinishFramebufferRendering(long delayMillis) 
    {
        if( _msgHandler != null && delayMillis > 0 )
        {
            // snapshot the state of the renderer as it is now, as it can change by the time the finish framebuffer rendering runnable runs
            _finishFramebufferRenderingRunnable = new Runnable() {
                // The rectangles are copied because the provider overwrites its own RectF objects
                // in place on each onBeforeRender.
                final RectF lastDirtyRect = new RectF(_bitmapProvider.getLastDirtyRect());
                final RectF currentDirtyRect = new RectF(_bitmapProvider.getCurrentDirtyRect());
                final int bitmapLeftScreenPosition = _bitmapProvider.getBitmapLeftScreenPosition();
                final int bitmapTopScreenPosition = _bitmapProvider.getBitmapTopScreenPosition();

                public void run() 
                {
                    if( bitmapLeftScreenPosition < 0 || bitmapTopScreenPosition < 0 )
                        _framebufferRenderer.clearScreen();
                    else
                        _framebufferRenderer.clearBitmap(	
                                lastDirtyRect, 
                                currentDirtyRect, 
                                bitmapLeftScreenPosition, 
                                bitmapTopScreenPosition );
                    // Clearing the field marks that nothing is pending, whether the runnable ran
                    // from the handler or inline from
                    // executePendingFinishFramebufferRenderingRunnable.
                    _finishFramebufferRenderingRunnable = null;
                }
            };

            _msgHandler.postDelayed( _finishFramebufferRenderingRunnable, delayMillis );
        }
        else
        {
            int bitmapLeftScreenPosition = _bitmapProvider.getBitmapLeftScreenPosition();
            int bitmapTopScreenPosition = _bitmapProvider.getBitmapTopScreenPosition();

            if( bitmapLeftScreenPosition < 0 || bitmapTopScreenPosition < 0 )
                _framebufferRenderer.clearScreen();
            else
            {
                _framebufferRenderer.clearBitmap(
                    _bitmapProvider.getLastDirtyRect(), 
                    _bitmapProvider.getCurrentDirtyRect(), 
                    bitmapLeftScreenPosition, 
                    bitmapTopScreenPosition );
            }
        }
    }

    void executePendingFinishFramebufferRenderingRunnable()
    {
        // run any pending finish runnable right away so it does not interfere with the new rendering
        if( _finishFramebufferRenderingRunnable != null )
        {
            // The callback is removed from the handler before running it inline, so the clear is
            // not run a second time when the delay expires.
            _msgHandler.removeCallbacks( _finishFramebufferRenderingRunnable );
            _finishFramebufferRenderingRunnable.run();
        }
    }

    private IWetInkLeadingEdgeDirectFramebufferRenderer _framebufferRenderer;
    private IBitmapProvider _bitmapProvider;
    private Handler _msgHandler;
}
