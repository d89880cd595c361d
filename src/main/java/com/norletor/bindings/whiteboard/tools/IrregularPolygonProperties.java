/*
 * Holds the pen, line style, optional brush and opacity for an irregular polygon. Every
 * constructor leads to the four-argument one, with opacity defaulting to 1.0 and the brush to
 * null.
 */
package com.norletor.bindings.whiteboard.tools;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.LineStyle;
import com.norletor.bindings.cwbdocument.Pen;

public class IrregularPolygonProperties implements ToolProperties
{
    public IrregularPolygonProperties(Pen pen, LineStyle line_style)
    {
        this(pen, line_style, 1.0f);
    }

    public IrregularPolygonProperties(Pen pen, LineStyle line_style, float opacity)
    {
        this(pen, line_style, null, opacity);
    }

    public IrregularPolygonProperties(Pen pen, LineStyle line_style, Brush brush)
    {
        this(pen, line_style, brush, 1.0f);
    }

    public IrregularPolygonProperties(Pen pen, LineStyle line_style, Brush brush, float opacity)
    {
        // New Pen, LineStyle and brush objects are built from the arguments instead of keeping the
        // caller's references. A null brush stays null, while a null pen or line style is passed
        // to those constructors.
        _pen = new Pen(pen);
        _line_style = new LineStyle(line_style);
        _brush = brush != null ? brush.makeCopy() : null;
        _opacity = opacity;
    }

    /**
     * The accessors are package-private and return the stored objects themselves.
     */
    Pen pen()
    {
        return _pen;
    }

    LineStyle lineStyle()
    {
        return _line_style;
    }

    Brush brush()
    {
        return _brush;
    }

    float opacity()
    {
        return _opacity;
    }

    private Pen _pen;
    private LineStyle _line_style;
    private Brush _brush;
    private float _opacity;
}
