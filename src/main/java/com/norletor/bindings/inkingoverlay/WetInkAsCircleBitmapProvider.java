package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.Locale;

/**
 * Renders the wet ink leading edge as a filled circle of the pen thickness, centered in a fixed
 * size bitmap that follows the touch point.
 *
 * The bitmap is drawn once on onTouchDown(); subsequent touch events only move the dirty rects
 * that tell the renderer where the bitmap has to be placed in framebuffer coordinates.
 */
public class WetInkAsCircleBitmapProvider implements WetInkLeadingEdgeRenderer.IBitmapProvider,
		WetInkLeadingEdgeRenderingController.ITouchEventSink {

	private boolean			_firstDrawFrame				= false;
	/**
	 * Set once the touch is lifted; tells the renderer that the bitmap can be removed.
	 */
	private boolean			_isRenderingDone = false;

	final private int	   defaultFillCircleRadius		= 2;
	final private int      LAST_DIRTY_RECT = 0;
	final private int      CURRENT_DIRTY_RECT = 1;

	/**
	 * When true the dirty rect covers the entire bitmap.
	 */
	final private boolean USE_ENTIRE_BITMAP_AS_DIRTY_RECT = true;

	/**
	 * Width the bitmap is reconfigured to, before mapping to framebuffer coordinates.
	 */
	final private int _wetInkLeadingEdgeBitmapWidth = 128;

	/**
	 * Height the bitmap is reconfigured to, before mapping to framebuffer coordinates.
	 */
	final private int _wetInkLeadingEdgeBitmapHeight = 128;

	/**
	 * Edge length the square bitmap is allocated with, before mapping to framebuffer coordinates.
	 */
	final private int _wetInkLeadingEdgeBitmapMaxLength = 256;

	final private float CWB_ANTIALIASING_INFLATION = 1.0f;

	Paint _wetInkLeadingEdgeBitmapPainter = new Paint();
		/**
		 * Radius in pixels of the circle drawn as the wet ink leading edge.
		 */
	private float   	_fillCircleRadius;

	Paint 		 	_bitmapOutlinePainter = new Paint();
	private final boolean DRAW_BITMAP_OUTLINE    = true;

	/**
	 * Maximum number of characters written per log message.
	 */
	private final int MAX_LOG_LEN = 1024;

	/**
	 * Holds all of the contacts that come in until onTouchUp(), where it is logged.
	 * If this is null, it has been logged.
	 */
	private StringBuilder _touchContactsStrDump;

	/**
	 * Most recent touch move, used when the move interval ends.
	 */
	private int[] _inFlightTouchMoveViewLocationOnScreen;
	private float _inFlightTouchMoveViewX;
	private float _inFlightTouchMoveViewY;

	/**
	 * Last touch position in framebuffer coordinates.
	 */
	float _lastX;
	float _lastY;

	IPenPropertiesProvider _penPropertiesProvider;

	IDirectFramebufferCoordinateMapper _fbCoordinateMapper;

	private Bitmap _wetInkLeadingEdgeBitmap;

	Canvas _wetInkLeadingEdgeBitmapCanvas;

	/**
	 * Index LAST_DIRTY_RECT holds the previous dirty rect, CURRENT_DIRTY_RECT the current one.
	 */
	private RectF[] _dirtyRects;

	/**
	 * @param penPropertiesProvider                             The pen properties provider.
	 * @param fbCoordinateMapper                                Maps screen coordinates to framebuffer coordinates.
	 */
	public WetInkAsCircleBitmapProvider(IPenPropertiesProvider penPropertiesProvider,
			IDirectFramebufferCoordinateMapper fbCoordinateMapper) {

		_penPropertiesProvider  = penPropertiesProvider;
		_fbCoordinateMapper     = fbCoordinateMapper;

		//**********************************************************************
		// Allocate the actual bitmap once, then shrink it to the working size.
		//**********************************************************************
		int desiredBitmapSize     = (int) Math.ceil(_fbCoordinateMapper.mapToFramebuffer(_wetInkLeadingEdgeBitmapMaxLength));
		_wetInkLeadingEdgeBitmap  = Bitmap.createBitmap(desiredBitmapSize,  // width
				desiredBitmapSize, // height
				Bitmap.Config.ARGB_8888);

		// Bitmap.reconfigure() cannot grow past the allocation made above, so the 256 edge
		// allocated first caps any working size. The 128 by 128 working size fits inside it.
		_wetInkLeadingEdgeBitmap.reconfigure((int)Math.ceil(_fbCoordinateMapper.mapToFramebuffer(_wetInkLeadingEdgeBitmapWidth)),
				(int)Math.ceil(_fbCoordinateMapper.mapToFramebuffer(_wetInkLeadingEdgeBitmapHeight)),
				Bitmap.Config.ARGB_8888);

		// Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn without density scaling.
		_wetInkLeadingEdgeBitmap.setDensity(0);
		_wetInkLeadingEdgeBitmapCanvas = new Canvas(_wetInkLeadingEdgeBitmap);
		_bitmapOutlinePainter.setColor(Color.GRAY);
		// The outline is one screen pixel wide after mapping into framebuffer coordinates.
		_bitmapOutlinePainter.setStrokeWidth(_fbCoordinateMapper.mapToFramebuffer(1.0f));

		// Exactly two rects are allocated and then reused. Callers of the getters hold these same
		// instances, which later touches overwrite.
		_dirtyRects               = new RectF[2];
		for (int counter = 0; counter < _dirtyRects.length; counter++) {
			_dirtyRects[counter]  = new RectF();
		}
	}

	//*************************************************************************
	//*
	//*                          ITouchEventSink Implementation
	//*
	//*************************************************************************
	/**
	 * Draws the circle for the pen into the bitmap and places it at the touch point.
	 * @param viewLocationOnScreen                              The [0] is the [X] and [1] is the [Y] screen position
	 *                                                                  of the view.
	 * @param pressure                                          Touch pressure.
	 * @param rawTouchX                                         Screen coordinates.
	 * @param rawTouchY                                         Screen coordinates.
	 * @param rawTouchTimestamp                                 Time of the touch.
	 * @return true if the leading edge should be rendered for this touch.
	 */
	@Override
	public boolean onTouchDown(int[] viewLocationOnScreen, int pointerId, float touchX,
	                                        float touchY, float rawTouchX, float rawTouchY, float pressure, long rawTouchTimestamp,
	                                        int gestureFlags, ToolID toolId) {
		// A new buffer per touch collects every contact until onTouchUp() logs it.
		this._touchContactsStrDump = new StringBuilder();
		this._touchContactsStrDump.append(String.format(Locale.US,
				"%4.2f,%4.2f,%4.2f,%d",
				touchX, touchY, pressure, rawTouchTimestamp));

		// This keeps getLastDirtyRect() returning null until the first onTouchMoveEnd() of this
		// touch.
		_firstDrawFrame               = true;
		_isRenderingDone = false;
		_fillCircleRadius             = defaultFillCircleRadius;

		PenProperties penProps = null;

		// Pen tools are looked up by tool ID and raw position. Other tools get properties only
		// when gestureFlags equals the finger or mouse tool type. A null provider leaves penProps
		// null, so the touch is rejected.
		if (toolId.getToolType() == ToolType.Pen) {
			if (_penPropertiesProvider != null) {
				penProps = _penPropertiesProvider.getPropertiesForToolID(toolId,rawTouchX,rawTouchY);
			}
		} else {
			// Finger and mouse input use the finger pen properties.
			if ((gestureFlags == MotionEvent.TOOL_TYPE_FINGER) || (gestureFlags == MotionEvent.TOOL_TYPE_MOUSE)) {
				if (_penPropertiesProvider != null) {
					if (!_penPropertiesProvider.hasPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER)) {
						return false;
					}
					penProps = _penPropertiesProvider.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER);
				}
			}

		}

		// Highlighters are not rendered by this provider.
		if ((penProps != null) && (penProps.getHighlighterType() == HighlighterType.None)) {

			if (penProps != null) {
				_wetInkLeadingEdgeBitmapPainter.setColor(penProps.getColor());
				// Example: thickness 6 with scaler 1.0 gives radius 3.0. The line below turns it
				// into ceil(3.0) + 1 = 4. A radius of 2.5 also ends at 4.
				_fillCircleRadius = penProps.getThickness() * _penPropertiesProvider.getInitialInkThicknessScaler() * 0.5f;
			}

			// Larger radius because the antialiasing inflation was coming up one or two pixels
			// short.
			_fillCircleRadius = (float)Math.ceil(_fillCircleRadius) + 1.0f;

			// CLEAR mode wipes the previous circle and outline. Plain TRANSPARENT in the default
			// mode would leave them in place.
			_wetInkLeadingEdgeBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Integer division centers the circle. An odd width of 129 puts it at 64.
			_wetInkLeadingEdgeBitmapCanvas.drawCircle(_wetInkLeadingEdgeBitmap.getWidth()/2,
					_wetInkLeadingEdgeBitmap.getHeight()/2,
					_fillCircleRadius,
					_wetInkLeadingEdgeBitmapPainter);


			if (DRAW_BITMAP_OUTLINE) {
				_wetInkLeadingEdgeBitmapCanvas.drawLine(0, 0,
						_wetInkLeadingEdgeBitmap.getWidth() - 1, 0,
						_bitmapOutlinePainter);
				_wetInkLeadingEdgeBitmapCanvas.drawLine(_wetInkLeadingEdgeBitmap.getWidth() - 1, 0,
						_wetInkLeadingEdgeBitmap.getWidth() - 1,
						_wetInkLeadingEdgeBitmap.getHeight()-1,
						_bitmapOutlinePainter);
				_wetInkLeadingEdgeBitmapCanvas.drawLine(_wetInkLeadingEdgeBitmap.getWidth()-1,
						_wetInkLeadingEdgeBitmap.getHeight()-1,
						0,_wetInkLeadingEdgeBitmap.getHeight()-1,
						_bitmapOutlinePainter);
				_wetInkLeadingEdgeBitmapCanvas.drawLine(0,
						_wetInkLeadingEdgeBitmap.getHeight()-1,
						0,0,_bitmapOutlinePainter);
			}

			// This also records the touch position in _lastX/_lastY for the next last dirty rect.
			updateCurrentRedrawRect(viewLocationOnScreen,touchX,touchY);

			return true;
		}
		return false;
	}

	@Override
	public void onTouchMoveBegin(int pointerId) {
		//**********************************************************************
		// Forget the previous move.
		//**********************************************************************
		_inFlightTouchMoveViewLocationOnScreen = null;
		// Only the last move of an interval is applied. Earlier moves in the same interval reach
		// the log buffer only.
		_inFlightTouchMoveViewX                = 0.0f;
		_inFlightTouchMoveViewY                = 0.0f;
	}

	/**
	 * @param viewLocationOnScreen                              The [0] is the [X] and [1] is the [Y] screen position
	 *                                                                  of the view.
	 * @param pressure                                          Touch pressure.
	 * @param rawTouchTimestamp                                 Time of the touch.
	 */
	@Override
	public void onTouchMove(int[] viewLocationOnScreen, float rawTouchX, float rawTouchY,
	                                     float pressure, long rawTouchTimestamp) {
	
		// There is no null check here. onTouchMove() is only valid between onTouchDown() and
		// onTouchUp(), because onTouchUp() sets the buffer to null.
		this._touchContactsStrDump.append(String.format(Locale.US,
				",%4.2f,%4.2f,%4.2f,%d",
				rawTouchX, rawTouchY, pressure, rawTouchTimestamp));

		// NOTE:  DO NOT UPDATE THE RECT - IT JUST CAUSES THE REDRAWS TO STOP FOR DIRECT RENDERING.

		//**********************************************************************
		// Remember the most recent touch; it is applied in onTouchMoveEnd().
		//**********************************************************************
		_inFlightTouchMoveViewLocationOnScreen = viewLocationOnScreen;
		_inFlightTouchMoveViewX                = rawTouchX;
		_inFlightTouchMoveViewY                = rawTouchY;
	}

	@Override
	public void onTouchMoveEnd(int pointerId) {
		//**********************************************************************
		// The previous position becomes the last dirty rect and the most recent
		// move becomes the current one.
		//**********************************************************************
		_firstDrawFrame = false;
		// The last dirty rect has to be computed from _lastX/_lastY before
		// updateCurrentRedrawRect() overwrites them with the new position.
		computeDirtyRect(_lastX,_lastY,LAST_DIRTY_RECT);
		// This dereferences the stored location array, so at least one onTouchMove() must arrive
		// between onTouchMoveBegin() and onTouchMoveEnd(). Otherwise the array is still null.
		updateCurrentRedrawRect(_inFlightTouchMoveViewLocationOnScreen,
				_inFlightTouchMoveViewX,
				_inFlightTouchMoveViewY);
	}


	@Override
	public void onTouchUp(int[] viewLocationOnScreen, int pointerId, float touchX, float touchY,
	                                   float pressure, long rawTouchTimestamp) {
	
		if (this._touchContactsStrDump != null) {
			this._touchContactsStrDump.append(String.format(Locale.US,
					",%4.2f,%4.2f,%4.2f,%d",
					touchX,touchY,pressure,rawTouchTimestamp));

		}
		// As in onTouchMoveEnd(), the previous position is captured before
		// updateCurrentRedrawRect() replaces _lastX/_lastY.
		computeDirtyRect(_lastX, _lastY, LAST_DIRTY_RECT);
		updateCurrentRedrawRect(viewLocationOnScreen,touchX,touchY);

		// From here removeBitmapFromRendering() returns true.
		_isRenderingDone = true;

		//**********************************************************************
		// Since strings can only be so long in Android logging, send them some chunks.
		//**********************************************************************
		if (this._touchContactsStrDump != null) {
			int _stringLength = this._touchContactsStrDump.length();
			int totalLength = _stringLength;
			// Each pass logs at most MAX_LOG_LEN characters, and _stringLength tracks what is
			// left. For 2500 characters the chunks are 0-1024, 1024-2048 and 2048-2500, the last
			// holding 452.
			for (int index = 0; index < totalLength; index+=MAX_LOG_LEN) {
				int logLen = Math.min(_stringLength, MAX_LOG_LEN);
				Log.d("CWB_CD",
						this._touchContactsStrDump.substring(index,
								index + logLen));
				_stringLength -= logLen;
			}
			// Set it to null so this doesn't show again.
			this._touchContactsStrDump = null;
		}
	}

	//*************************************************************************
	//*
	//*                          Support Logic
	//*
	//*************************************************************************
	/**
	 * Updates the current dirty rect for the given touch and remembers it as the last position.
	 *
	 * @param viewLocationOnScreen                              Screen position of the view.
	 * @param touchX
	 * @param touchY
	 */
	void updateCurrentRedrawRect(int[] viewLocationOnScreen,
			                     float touchX,
			                     float touchY) {

		//**********************************************************************
		// We have to always be using frame buffer coordinates.
		//**********************************************************************
		float  fbCoordinateTouchX = _fbCoordinateMapper.mapToFramebuffer(touchX + viewLocationOnScreen[0]);
		float  fbCoordinateTouchY = _fbCoordinateMapper.mapToFramebuffer(touchY + viewLocationOnScreen[1]);

		computeDirtyRect(fbCoordinateTouchX,
				fbCoordinateTouchY,
				CURRENT_DIRTY_RECT);

		// These are stored in framebuffer coordinates. computeDirtyRect() uses them later without
		// mapping them again.
		_lastX = fbCoordinateTouchX;
		_lastY = fbCoordinateTouchY;
	}

	//*************************************************************************
	//*
	//*                          IBitmapProvider Implementation
	//*
	//*************************************************************************
	/**
	 * @return the bitmap the wet ink leading edge is rendered from.
	 */
	@Override
	public Bitmap getBitmap() {
		return (_wetInkLeadingEdgeBitmap);
	}

	/**
	 * @return the left screen position of the bitmap, centered on the current dirty rect.
	 */
	@Override
	public int getBitmapLeftScreenPosition() {
		// The dirty rect is centered on the touch, so subtracting half the width gives the left
		// edge. A center of 500 with width 128 gives 436.
		return Math.round(getCurrentDirtyRect().centerX()-_wetInkLeadingEdgeBitmap.getWidth()/2.0f);
	}

	/**
	 * @return the top screen position of the bitmap, centered on the current dirty rect.
	 */
	@Override
	public int getBitmapTopScreenPosition() {
		return Math.round(getCurrentDirtyRect().centerY()-_wetInkLeadingEdgeBitmap.getHeight()/2.0f);
	}

	/**
	 * @return the last dirty rect, or null until the first move has ended.
	 */
	@Override
	public RectF getLastDirtyRect() {
		if (_firstDrawFrame) {
			return null;
		} else {
			return _dirtyRects[LAST_DIRTY_RECT];
		}

	}

	@Override
	public RectF getCurrentDirtyRect() {
		return _dirtyRects[CURRENT_DIRTY_RECT];
	}

	/**
	 * @return true once the touch is lifted and the bitmap can be removed from rendering.
	 */
	@Override
	public boolean removeBitmapFromRendering() {
		return _isRenderingDone;
	}

	//*************************************************************************
	//*
	//*                          Support Logic
	//*
	//*************************************************************************
	/**
	 * Centers the dirty rect at the given index on the touch coordinate, sized like the bitmap.
	 * @param touchX
	 * @param touchY
	 * @param rectIndex                                         LAST_DIRTY_RECT or CURRENT_DIRTY_RECT.
	 * @return the updated rect.
	 */
	RectF computeDirtyRect(float touchX, float touchY, int rectIndex) {
		RectF updateThisRect = _dirtyRects[rectIndex];
		// Half sizes come from the reconfigured bitmap, so the rect matches the bitmap footprint.
		// At x = 300 with width 128 it spans 236 to 364.
		float halfWetInkBitmapWidth      = _wetInkLeadingEdgeBitmap.getWidth()  / 2.0f;
		float halfWetInkBitmapHeight     = _wetInkLeadingEdgeBitmap.getHeight() / 2.0f;
		// When this flag is false the rect is not touched and keeps its previous value.
		if (USE_ENTIRE_BITMAP_AS_DIRTY_RECT) {
			updateThisRect.set(touchX-halfWetInkBitmapWidth,
					touchY-halfWetInkBitmapHeight,
					touchX+halfWetInkBitmapWidth,
					touchY+halfWetInkBitmapHeight);
		}
		return updateThisRect;
	}

	@Override
	public void onAfterRender() {

	}


	@Override
	public void onBeforeRender() {

	}
}
