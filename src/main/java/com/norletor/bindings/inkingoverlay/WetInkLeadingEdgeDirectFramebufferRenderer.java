package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norletor.bindings.framebufferaccess.IDirectFramebufferAccess;

/**
 * Renders the wet ink leading edge bitmap through an
 * {@link com.norletor.bindings.framebufferaccess.IDirectFramebufferAccess}.
 *
 * The framebuffer is made renderable and prepared on the first rendered bitmap, and the
 * leading edge layer is cleared and recycled by clearBitmap().
 */
public class WetInkLeadingEdgeDirectFramebufferRenderer implements IWetInkLeadingEdgeDirectFramebufferRenderer {

	private IDirectFramebufferAccess _framebuffer;
	private boolean     _prepareFramebufferForRendering = true;

	private boolean     _makeFramebufferRenderable      = true;
	/**
	 * Constant for the fixed MAX LAYERS value.
	 */
	private   final int MAX_LAYERS = 4;
    /**
     * Layer IDs for the layers this class supports.
     */
    private int[]      LAYER_INDEX_WET_INK_LEADING_EDGES = new int[MAX_LAYERS];

	/**
	 * Internal use managed rect used for telling the FB what to render to.
	 */
	private Rect         _renderingRect  = new Rect();
	private RectF        _renderingRectF = new RectF();
	private Bitmap		_clearBitmap = Bitmap.createBitmap(4,4, Bitmap.Config.ARGB_8888);

	/**
	 * Index into LAYER_INDEX_WET_INK_LEADING_EDGES of the wet ink leading edge layer.
	 */
	private final int  _internalWetInkLeadingEdgeLayerIdx = 0;

	public WetInkLeadingEdgeDirectFramebufferRenderer(IDirectFramebufferAccess framebuffer) {
		_framebuffer = framebuffer;
	}

	//***************************************************************************
	//*
	//*            IWetInkLeadingEdgeDirectFramebufferRenderer Implementation
	//*
	//***************************************************************************
	@Override
	public void clearScreen() {
		_framebuffer.clearScreen();
	}

	@Override
	public void terminate() {
		// setRenderable(false) runs only if renderBitmap() made the framebuffer renderable. The
		// next render then enables it again.
		if (!_makeFramebufferRenderable) {
			_framebuffer.setRenderable(false);
			_makeFramebufferRenderable = true;
		}
	}

	/**
	 * Sets the bitmap on the leading edge layer and renders the dirty area.
	 *
	 * @param bitmapPositionX
	 * @param bitmapPositionY
	 * @param bitmap                        Nothing is rendered when null.
	 */
	@Override
	public void renderBitmap(RectF dirtyLast,
			                 RectF dirtyCurrent,
	                         int bitmapPositionX,
	                         int bitmapPositionY,
	                         Bitmap bitmap) {

		if (bitmap != null) {
			_framebuffer.setLayer(LAYER_INDEX_WET_INK_LEADING_EDGES[_internalWetInkLeadingEdgeLayerIdx],
					bitmapPositionX,
					bitmapPositionY,
					bitmap);

			// The framebuffer is made renderable only once, until terminate() resets the flag.
			if (_makeFramebufferRenderable) {
				_framebuffer.setRenderable(true);
				_makeFramebufferRenderable = false;
			}
			if (_prepareFramebufferForRendering) {
				_framebuffer.prepareToRender();
				_prepareFramebufferForRendering  =  false;
			}

			_framebuffer.render(updateRenderingRect(dirtyLast,dirtyCurrent));
		}
	}

	/**
	 * Clears the leading edge layer by rendering a blank bitmap and finishing the render pass.
	 * @param bitmapPositionX
	 * @param bitmapPositionY
	 */
	@Override
	public void clearBitmap(RectF dirtyLast, RectF dirtyCurrent, int bitmapPositionX, int bitmapPositionY) {
		// This does nothing unless renderBitmap() has prepared the framebuffer since the last
		// clear. Resetting the flag makes the next render call prepareToRender() again.
		if (!_prepareFramebufferForRendering) {
			_framebuffer.setLayer(0,
					bitmapPositionX,
					bitmapPositionY,
					_clearBitmap);
			_framebuffer.beginFinishRender(LAYER_INDEX_WET_INK_LEADING_EDGES[_internalWetInkLeadingEdgeLayerIdx]);
			_framebuffer.render(updateRenderingRect(dirtyLast,dirtyCurrent));
			_framebuffer.recycleLayer(LAYER_INDEX_WET_INK_LEADING_EDGES[0]);
			_framebuffer.finishRender();
			_prepareFramebufferForRendering = true;
		}
	}

	//***************************************************************************
	//*
	//*                   Logic That Supports What To Render
	//*
	//***************************************************************************

	@Override
	public boolean isActive() {
		return _framebuffer != null && _framebuffer.isInitialized();
	}

	/**
	 * Computes the union of the last and current dirty rects as the area to render.
	 * @param lastDirtyRect                 RectF coming from the pen provider.  We don't alter this.
	 * @param thisDirtyRect                 RectF coming from the pen provider. We don't alter this.
	 * @return the rendering rect, empty when thisDirtyRect is null.
	 */
	Rect updateRenderingRect(RectF lastDirtyRect, RectF thisDirtyRect) {
		if (thisDirtyRect != null) {
			// This copies into the internal rect so that union() leaves the caller's rect
			// unchanged.
			_renderingRectF.set(thisDirtyRect.left,thisDirtyRect.top,thisDirtyRect.right,thisDirtyRect.bottom);

			if (lastDirtyRect != null) {
				_renderingRectF.union(lastDirtyRect);
			}

			// Edges are rounded outward to whole pixels, so a right edge of 235.2 becomes 236.
			_renderingRectF.roundOut(_renderingRect);
		} else {
			// A null current rect gives an empty rendering area.
			_renderingRect.set(0,0,0,0);
		}

		// The same Rect instance is returned each time and is overwritten by the next call.
		return _renderingRect;
	}
}
