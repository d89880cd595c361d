/*
 * Holds a shape's points, pen, optional brush, line style, and settings for showing interior
 * angles and side lengths. The constructors differ in which parts they take, and omitted parts
 * default to no brush, ShowInteriorAngle.Unknown and a new ShowSideLengthData. The copy
 * constructor builds a new list, Pen, brush, LineStyle and ShowSideLengthData from the source.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.PointF;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.LineStyle;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.ShowInteriorAngle;
import com.norletor.bindings.cwbdocument.ShowSideLengthData;

import java.util.ArrayList;

public class ShapeProperties implements ToolProperties
{
    // Public API

    public ShapeProperties(ArrayList<PointF> data, Pen pen, LineStyle line_style)
    {
        // The ArrayList copy is shallow: the list is new, but its PointF objects are the caller's,
        // so moving one of the caller's points also moves this shape's point.
        _data = new ArrayList<PointF>(data);
        _pen = new Pen(pen);
        _brush = null;
        // Here and in the other constructors that take their parts one by one, the line style is
        // kept by reference and so is shared with the caller. The copy constructor instead builds
        // a new LineStyle.
        _line_style = line_style;
        _show_interior_angle = ShowInteriorAngle.Unknown;
        _show_side_length = new ShowSideLengthData();
    }

    public ShapeProperties(
            ArrayList<PointF> data,
            Pen pen,
            LineStyle line_style,
            ShowInteriorAngle show_interior_angle,
            ShowSideLengthData show_side_length)
    {
        _data = new ArrayList<PointF>(data);
        _pen = new Pen(pen);
        _brush = null;
        _line_style = line_style;
        _show_interior_angle = show_interior_angle;
        // The side-length data is rebuilt from the argument rather than shared.
        _show_side_length = new ShowSideLengthData(show_side_length);
    }

    public ShapeProperties(ArrayList<PointF> data, Pen pen, Brush brush, LineStyle line_style)
    {
        _data = new ArrayList<PointF>(data);
        _pen = new Pen(pen);
        // A null brush is allowed and stays null; otherwise makeCopy supplies the brush that is
        // stored.
        _brush = brush != null ? brush.makeCopy() : null;
        _line_style = line_style;
        _show_interior_angle = ShowInteriorAngle.Unknown;
        _show_side_length = new ShowSideLengthData();
    }

    public ShapeProperties(
            ArrayList<PointF> data,
            Pen pen,
            Brush brush,
            LineStyle line_style,
            ShowInteriorAngle show_interior_angle,
            ShowSideLengthData show_side_length)
    {
        _data = new ArrayList<PointF>(data);
        _pen = new Pen(pen);
        _brush = brush != null ? brush.makeCopy() : null;
        _line_style = line_style;
        _show_interior_angle = show_interior_angle;
        _show_side_length = new ShowSideLengthData(show_side_length);
    }

    public ShapeProperties(ShapeProperties copyFrom)
    {
        // The point list is again shallow, so the source and the copy share PointF objects. The
        // interior-angle value is assigned directly.
        _data = new ArrayList<PointF>(copyFrom._data);
        _pen = new Pen(copyFrom._pen);
        _brush = copyFrom._brush != null ? copyFrom._brush.makeCopy() : null;
        _line_style = new LineStyle(copyFrom._line_style);
        _show_interior_angle = copyFrom._show_interior_angle;
        _show_side_length = new ShowSideLengthData(copyFrom._show_side_length);
    }

    // Accessors

    public ArrayList<PointF> data()
    {
        // Accessors return the stored objects, so changes made through them alter these
        // properties.
        return _data;
    }

    public Pen pen()
    {
        return _pen;
    }

    public Brush brush()
    {
        return _brush;
    }

    public LineStyle lineStyle()
    {
        return _line_style;
    }

    public ShowInteriorAngle showInteriorAngles()
    {
        return _show_interior_angle;
    }

    public ShowSideLengthData showSideLengths()
    {
        return _show_side_length;
    }

    // Private Members

    ArrayList<PointF> _data;
    Pen _pen;
    Brush _brush;
    LineStyle _line_style;
    ShowInteriorAngle _show_interior_angle;
    ShowSideLengthData _show_side_length;
}
