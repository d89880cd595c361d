package com.norletor.bindings.whiteboard.tools;

import com.norletor.bindings.cwbdocument.HighlighterType;

/**
 * Properties of an inking pen: its type, colour (packed ARGB) and thickness. Native code builds
 * these for tool queries and reads them back through the getters.
 */
public class PenProperties implements ToolProperties
{
    /**
     * Default is an opaque black pen of type 0 at thickness 30.
     */
    public PenProperties()
    {
        this(0, 0xFF000000, 30.0f);
    }

    public PenProperties(int penType, int color, float thickness)
    {
        _penType = penType;
        _color = color;
        _thickness = thickness;
    }

    public int getPenType()
    {
        return _penType;
    }

    public int getColor()
    {
        return _color;
    }

    public float getThickness()
    {
        return _thickness;
    }

    public HighlighterType getHighlighterType()
    {
        return _highlighterType;
    }

    int _penType;
    int _color;
    float _thickness;
    HighlighterType _highlighterType = HighlighterType.None;
}
