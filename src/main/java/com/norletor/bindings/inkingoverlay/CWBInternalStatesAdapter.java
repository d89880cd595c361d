/*
 * Answers pen-property and ink-thickness questions for the inking overlay, using a tool property
 * query, pan-zoom settings and state collected from listener events. Tool change events fill a map
 * of pen properties keyed by motion event tool type; types not in the map fall back to a default
 * that can be replaced. Canvas transform events build up a zoom factor, which is stored relative
 * to the initial zoom as a fixed-point integer. getInitialInkThicknessScaler() reads that value
 * back when zoom-aware thickness is on and passes it through the framebuffer mapper if there is
 * one.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Color;

import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener2;
import com.norletor.bindings.whiteboard.IToolChangeEventListener;
import com.norletor.bindings.whiteboard.IToolPropertiesQuery;
import com.norletor.bindings.whiteboard.settings.IPanZoomSettings;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CWBInternalStatesAdapter implements IPenPropertiesProvider, IToolChangeEventListener, ICanvasTransformChangedEventListener2 {

    final String LOG_TAG = "Whiteboard";

    static final int DEFAULT_PEN_THICKNESS = 1;
    /**
     * Fixed-point scale for storing a float in an int: 1.0 is stored as 1000, so the precision is
     * 0.001.
     */
    static final int FLOAT_TO_INT_CONVERSION_FACTOR = 1000;

    IDirectFramebufferCoordinateMapper _fbCoordinateMapper;

    IPanZoomSettings _pan_zoom_settings;
    IToolPropertiesQuery _tool_props_query;

    public CWBInternalStatesAdapter(IPanZoomSettings pan_zoom_settings, IToolPropertiesQuery tool_props_query) {
        _fbCoordinateMapper = null;        // no coordinate mapping is allowed
        _pan_zoom_settings = pan_zoom_settings;
        _tool_props_query = tool_props_query;
    }

    public CWBInternalStatesAdapter(IPanZoomSettings pan_zoom_settings, IToolPropertiesQuery tool_props_query, IDirectFramebufferCoordinateMapper fbCoordinateMapper) {
        _fbCoordinateMapper = fbCoordinateMapper;
        _pan_zoom_settings = pan_zoom_settings;
        _tool_props_query = tool_props_query;
    }

    public void setCoordinateMapper(IDirectFramebufferCoordinateMapper coordinateMapper) {
        _fbCoordinateMapper = coordinateMapper;
    }

    /**
     * Uses the queried properties if there are any; otherwise it builds defaults from the given
     * thickness and opacity.
     */
    public PenProperties getPropertiesForToolID(ToolID toolID, float defaultInkThickness, float defaultInkOpacity) {
        PenProperties props = _tool_props_query.queryPenProperties(toolID);
        if (props != null)
        {
            return props;
        }
        else {
            return _tool_props_query.makeDefaultPenProperties(
                    toolID, defaultInkThickness, defaultInkOpacity);
        }
    }

    Map<Integer, PenProperties> _genericToolPenPropertiesMap = new TreeMap<>();
    /**
     * Returns the current default properties for tool types that have no entry.
     */
    public PenProperties getPropertiesForMotionEventToolType(int motionEventToolType) {
        if (_genericToolPenPropertiesMap.containsKey(motionEventToolType)) {
            return _genericToolPenPropertiesMap.get(motionEventToolType);
        } else
            return _defaultGenericToolPenProperties;
    }
    public boolean hasPropertiesForMotionEventToolType(int motionEventToolType) {
        return _genericToolPenPropertiesMap.containsKey(motionEventToolType);
    }

    AtomicInteger _initialThicknessScalar = new AtomicInteger(FLOAT_TO_INT_CONVERSION_FACTOR);
    /**
     * The product of relative zooms since the last reset; a reset sets it outright.
     */
    float _accumulatedCanvasZoom = 1f;
    public float getInitialInkThicknessScaler() {
        float thicknessScale = 1f;
        // When zoom-aware thickness is turned off, the scale stays 1 whatever the zoom.
        if (_pan_zoom_settings.getEnableZoomAwareInkThickness()) {
            thicknessScale = (float) _initialThicknessScalar.get() / (float) FLOAT_TO_INT_CONVERSION_FACTOR;
        }

        if (_fbCoordinateMapper != null) {
            float mappedSize = _fbCoordinateMapper.mapToFramebuffer(thicknessScale);
            return mappedSize;
        }
        else {
            return thicknessScale;
        }
    }

    /**
     * Black with thickness 1; also used again when a null default is supplied.
     */
    PenProperties _defaultGenericToolPenProperties = new PenProperties(0, Color.BLACK, DEFAULT_PEN_THICKNESS);

    /**
     * Pen properties are stored only for generic tool arguments; any other kind of properties
     * clears the entry for that tool type instead.
     */
    @Override
    public void OnToolChanged(BaseToolArgs args) {
        // add the props
        if (args.tool_properties instanceof PenProperties) {
            PenProperties props = (PenProperties) args.tool_properties;
            if (args instanceof GenericToolArgs) {
                GenericToolArgs genericArgs = (GenericToolArgs) args;
                _genericToolPenPropertiesMap.put(genericArgs.motionEventToolType, props);
            }
        } else {
            OnToolCleared(args);
        }
    }
    @Override
    public void OnToolCleared(BaseToolArgs args) {
        if (args instanceof GenericToolArgs) {
            GenericToolArgs genericArgs = (GenericToolArgs) args;
            Integer key = Integer.valueOf(genericArgs.motionEventToolType);
            _genericToolPenPropertiesMap.remove(key);
        }
    }

    @Override
    public void OnDefaultPenPropertiesChanged(PenProperties defaultPenProperties) {
        _defaultGenericToolPenProperties = defaultPenProperties;
        if (_defaultGenericToolPenProperties == null) {
            _defaultGenericToolPenProperties = new PenProperties(0, Color.BLACK, DEFAULT_PEN_THICKNESS);
        }
    }

    @Override
    public void onCanvasTransformChangedBy(Args args) {
        // Zoom events are relative, so they multiply; for example, 2 followed by 1.5 gives 3.
        _accumulatedCanvasZoom *= args.getZoom();
        updateInitialThicknessScalar(args);
    }

    @Override
    public void onCanvasTransformReset(Args args) {
        _accumulatedCanvasZoom = args.getZoom();
        updateInitialThicknessScalar(args);
    }

    /**
     * For example, an accumulated zoom of 2 with an initial zoom of 0.5 gives
     * round(1000*2/0.5)=4000, which is read back as a scale of 4.0.
     */
    void updateInitialThicknessScalar(Args args) {
        int initialThickness = Math.round(
                FLOAT_TO_INT_CONVERSION_FACTOR * _accumulatedCanvasZoom / args.getInitialZoom());

        _initialThicknessScalar.set(initialThickness);
    }
}
