/*
 * Turns touch input into points for a native wet-ink renderer and exposes the resulting bitmap,
 * its screen position and its dirty rectangles to the framebuffer rendering path. onTouchDown
 * picks pen properties for the tool, computes thickness, colour and pressure handling, and creates
 * or reinitializes the native bridge. onTouchMove and onTouchUp then feed framebuffer-mapped
 * points through addPoint. onBeforeRender ages out old points, renders, and when a new bitmap was
 * produced rotates the current dirty rectangle into the last slot. onTouchDown must succeed before
 * the other calls, since they all use the bridge it sets up.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.whiteboard.IHardwarePenContactIntensityScalarProvider;
import com.norletor.bindings.whiteboard.settings.IHardwareToolSettings;
import com.norletor.bindings.whiteboard.settings.IRenderingSettings;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.concurrent.atomic.AtomicReference;

public class WetInkLeadingEdgeNativeRenderer implements WetInkLeadingEdgeRenderer.IBitmapProvider, WetInkLeadingEdgeRenderingController.ITouchEventSink
{
    private static final String LOG_TAG = "Whiteboard";

    /**
     * Never null once constructed, because the constructor passes null to setTuningParameters,
     * which substitutes defaults.
     */
    public TuningParameters getTuningParameters() { return _tuningParameters; }

    /**
     * Fluent setter; the values are read only in onTouchDown, so a change affects the next stroke,
     * not the current one.
     */
    public WetInkLeadingEdgeNativeRenderer inflateThicknessForAntialiasing(boolean inflate, float scalar) 
    {
        _inflateThicknessForAntialiasing = inflate;
        _thicknessInflationForAntialiasingScaling = scalar;
        return this; 
    }

    public WetInkLeadingEdgeNativeRenderer( IPenPropertiesProvider penPropertiesProvider,
                                            IDirectFramebufferCoordinateMapper fbCoordinateMapper,
                                            IHardwareToolSettings hwToolSettings,
                                            IRenderingSettings renderingSettings,
                                            AtomicReference<IHardwarePenContactIntensityScalarProvider> hwPenPressureScalarProvider) 
    {
        _penPropertiesProvider = penPropertiesProvider;
        _fbCoordinateMapper = fbCoordinateMapper;
        _cwbHwToolSettings = hwToolSettings;
        _renderingSettings = renderingSettings;
        _hwPenPressureScalarProvider = hwPenPressureScalarProvider;

        // Slot 0 holds the previous frame's dirty rectangle and slot 1 the current one; both are
        // preallocated so onBeforeRender can overwrite them in place each frame.
        _dirtyRects = new RectF[2];
        for(int i = 0; i < _dirtyRects.length; ++i)
        {
            _dirtyRects[i] = new RectF();
        }

        // Must come after _fbCoordinateMapper is assigned, because the default tuning values
        // depend on how the mapper scales.
        setTuningParameters(null);
    }

    /**
     * Returns false, and starts no stroke, when no pen properties can be found or the properties
     * describe a highlighter. Pen tools look up properties by tool ID, orientation and tilt.
     * Finger and unknown tools fall back on the motion event tool type: finger and mouse both use
     * the finger properties, and a missing finger entry also returns false.
     */
    public boolean onTouchDown(int[] location, int windowType, float x, float y, float pressure, float orientation, float tilt, long drawingTimeMS, int motionEventToolType, ToolID toolID) 
    {
        _firstDrawFrame = true;
        _isRenderingDone = false;

        PenProperties penPropertiesToUse = null;

        if( toolID.getToolType() == ToolType.Pen )
        {
            if( _penPropertiesProvider != null )
                penPropertiesToUse = _penPropertiesProvider.getPropertiesForToolID(toolID, orientation, tilt);
        }
        else if ( toolID.getToolType() == ToolType.Finger || toolID.getToolType() == ToolType.Unknown )
        {
            if( motionEventToolType == MotionEvent.TOOL_TYPE_FINGER || motionEventToolType == MotionEvent.TOOL_TYPE_MOUSE )
            {
                if( _penPropertiesProvider != null )
                {
                    if( _penPropertiesProvider.hasPropertiesForMotionEventToolType( MotionEvent.TOOL_TYPE_FINGER ) )
                        penPropertiesToUse = _penPropertiesProvider.getPropertiesForMotionEventToolType( MotionEvent.TOOL_TYPE_FINGER );
                    else
                        return false;
                }
            }
            else if(motionEventToolType == MotionEvent.TOOL_TYPE_STYLUS && _penPropertiesProvider != null)
            {
                penPropertiesToUse = _penPropertiesProvider.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_STYLUS);
            }
        }

        // Highlighter strokes are not drawn by this renderer, so the caller gets false and handles
        // them elsewhere.
        if( penPropertiesToUse == null || penPropertiesToUse.getHighlighterType() != HighlighterType.None )
            return false;

        if( penPropertiesToUse != null )
        {
            int leadingEdgeBitmapPenColor = penPropertiesToUse.getColor();
            // Thickness is scaled to device pixels, e.g. thickness 2 with an initial scaler of 1.5
            // and density 2 gives 6.
            float leadingEdgePenThickness = penPropertiesToUse.getThickness() * (_penPropertiesProvider.getInitialInkThicknessScaler() * _renderingSettings.getDisplayPixelDensity());
            if ( _inflateThicknessForAntialiasing )
            {
                float inflateThcknessOffset = _renderingSettings.getDryInkAntiAliasingOffset( penPropertiesToUse.getPenType() ) * _thicknessInflationForAntialiasingScaling;
                float inflateThickness = _fbCoordinateMapper.mapToFramebuffer(inflateThcknessOffset);
                // The anti-aliasing offset is added on both sides of the stroke, hence doubled: a
                // mapped offset of 0.5 widens a 6 px stroke to 7.
                leadingEdgePenThickness += inflateThickness * 2;
            }

            // The native object is created on the first stroke and reused for every later one by
            // reinitializing it.
            if( _nativeRenderer == null )
            {
                _nativeRenderer = new WetInkLeadingEdgeNativeRendererBridge(penPropertiesToUse.getPenType(), leadingEdgePenThickness, leadingEdgeBitmapPenColor);
            }
            else
            {
                _nativeRenderer.reinitialize(penPropertiesToUse.getPenType(), leadingEdgePenThickness, leadingEdgeBitmapPenColor);
            }

            // Caps the native bitmap at 256 by 256 pixels.
            _nativeRenderer.setMaxBitmapSize( _bitmapMaxLength, _bitmapMaxLength );

            // The provider reference is read on each touch down, so a replaced provider takes
            // effect from the next stroke. When hardware pressure is off, the scalar stays 1 and
            // the native side also ignores pressure.
            if( _cwbHwToolSettings.enableHardwarePenPressureSupport() )
            {
                _contactIntensityScalar = _hwPenPressureScalarProvider.get().getIntensityScalar( penPropertiesToUse.getPenType(), leadingEdgePenThickness );
                _nativeRenderer.setIgnorePressure( false );
            }
            else
            {
                _contactIntensityScalar = 1;
                _nativeRenderer.setIgnorePressure(true);
            }
        }

        addPoint(location, x, y, pressure, drawingTimeMS);

        return true;
    }

    public void onTouchMove(int[] location, float x, float y, float pressure, long drawingTimeMS)
    {
        addPoint(location, x, y, pressure, drawingTimeMS);
    }

    public void onTouchMoveBegin(int windowType)
    {
    }

    /**
     * After the first batch of moves, frames start reporting a last dirty rectangle, so the
     * previous bitmap area gets covered too.
     */
    public void onTouchMoveEnd(int windowType)
    {
        _firstDrawFrame = false;
    }

    public void onTouchUp(int[] location, int windowType, float x, float y, float pressure, long drawingTimeMS)
    {
        // Set before the final point so that the next render sees removeBitmapFromRendering return
        // true and schedules clearing.
        _isRenderingDone = true;
        addPoint(location, x, y, pressure, drawingTimeMS);
    }

    void addPoint(int[] location, float x, float y, float pressure, long drawingTimeMS)
    {
        // map the point to the framebuffer coordinate system, and to global screen coordinate system
        float geFBMappedX = _fbCoordinateMapper.mapToFramebuffer(x + location[0]);
        float geFBMappedY = _fbCoordinateMapper.mapToFramebuffer(y + location[1]);
        // Pressure is multiplied by the scalar chosen at touch down, e.g. 0.8 times 1.25 gives
        // 1.0.
        _nativeRenderer.addPoint(geFBMappedX, geFBMappedY, pressure * _contactIntensityScalar, drawingTimeMS );

        _last_screen_x = geFBMappedX;
        _last_screen_y = geFBMappedY;
    }

    public Bitmap getBitmap() 
    {
        return _nativeRenderer.getBitmap();
    }

    public int getBitmapLeftScreenPosition() 
    { 
        // The tuning offset is added before rounding, e.g. native x 10.3 plus 0.5 gives 10.8,
        // which rounds to 11.
        return Math.round(_nativeRenderer.getBitmapTopLeftScreenPosition().x + _tuningParameters.getHorizontalOffset());
    }

    public int getBitmapTopScreenPosition() 
    {
        return Math.round(_nativeRenderer.getBitmapTopLeftScreenPosition().y + _tuningParameters.getVerticalOffset());
    }

    /**
     * Returns null on the first frame so the consumer does not clear a stale region from an
     * earlier stroke.
     */
    public RectF getLastDirtyRect() 
    { 
        if( _firstDrawFrame )
            return null;
        else
            return _dirtyRects[LAST_DIRTY_RECT];
    }

    public RectF getCurrentDirtyRect() 
    { 
        return _dirtyRects[CURRENT_DIRTY_RECT];
    }

    /**
     * Stays true from onTouchUp until the next onTouchDown resets it.
     */
    public boolean removeBitmapFromRendering()
    {
        return _isRenderingDone;
    }

    /**
     * The rendered-bitmap count is compared before and after render; the dirty rectangles change
     * only when the count moved. Points are retired after a number of 16 ms VSync cycles, e.g. 3
     * cycles gives a 48 ms threshold.
     */
    public void onBeforeRender() 
    {
        long bitmaps_rendered = _nativeRenderer.getRenderedBitmapCount();

        _nativeRenderer.retirePoints(_tuningParameters.getRetirePointsAfterVSync() * VSYNC_CYCLE_MS);

        _nativeRenderer.render();

        if( _nativeRenderer.getRenderedBitmapCount() != bitmaps_rendered )
        {
            // On the first frame the last slot is left alone; getLastDirtyRect hides it by
            // returning null.
            if( !_firstDrawFrame )
            {
                _dirtyRects[LAST_DIRTY_RECT].set(_dirtyRects[CURRENT_DIRTY_RECT]);
            }

            // The new rectangle covers the bitmap at its offset-adjusted screen position, using
            // the bitmap's own width and height.
            _dirtyRects[CURRENT_DIRTY_RECT].set(
                getBitmapLeftScreenPosition(),
                getBitmapTopScreenPosition(),
                getBitmapLeftScreenPosition() + getBitmap().getWidth(),
                getBitmapTopScreenPosition() + getBitmap().getHeight()
                );
        }
    }

    public void onAfterRender() 
    {
    }

    float _last_screen_x;
    float _last_screen_y;

    IPenPropertiesProvider _penPropertiesProvider;
    IDirectFramebufferCoordinateMapper _fbCoordinateMapper;
    IHardwareToolSettings _cwbHwToolSettings;
    IRenderingSettings _renderingSettings;

    WetInkLeadingEdgeNativeRendererBridge _nativeRenderer;

    AtomicReference<IHardwarePenContactIntensityScalarProvider> _hwPenPressureScalarProvider;

    private RectF[] _dirtyRects;
    private final int LAST_DIRTY_RECT = 0;
    private final int CURRENT_DIRTY_RECT = 1;

    private TuningParameters _tuningParameters;
    private boolean _inflateThicknessForAntialiasing = true;
    private float _thicknessInflationForAntialiasingScaling = 1;

    private final int _bitmapMaxLength = 256;
    private boolean _firstDrawFrame = false;
    private boolean _isRenderingDone = false;

    private final long VSYNC_CYCLE_MS = 16;

    /**
     * When the mapper scales coordinates (1 does not map to 1), both axes shift by half a pixel;
     * otherwise only x shifts back by half a pixel.
     */
    private void configureDefaultTuningParameters()
    {
        if( _fbCoordinateMapper.mapToFramebuffer(1) != 1 )
        {
            _tuningParameters.horizontalOffset(0.5f).verticalOffset(0.5f);
        }
        else
        {
            _tuningParameters.horizontalOffset(-0.5f);
        }
    }

    public void setTuningParameters(TuningParameters params)
    {
        _tuningParameters = params;

        if( params == null )
        {
            _tuningParameters = new TuningParameters();
            configureDefaultTuningParameters();
        }

        int retirePointsAfterVSync = _tuningParameters.getRetirePointsAfterVSync();
        float horizontalOffset = _tuningParameters.getHorizontalOffset();
        float verticalOffset = _tuningParameters.getVerticalOffset();
        // Logged at warning level every time parameters are set, including the defaults installed
        // by the constructor.
        Log.w(LOG_TAG, String.format("Wet ink tuning parameters:\n   retirePointsAfterVSync: %d\n   offset: %f,%f\n", retirePointsAfterVSync, horizontalOffset, verticalOffset));
    }

    /**
     * Stays 1 until onTouchDown chooses a value, and stays 1 whenever hardware pressure support is
     * off.
     */
    private float _contactIntensityScalar = 1;
}
