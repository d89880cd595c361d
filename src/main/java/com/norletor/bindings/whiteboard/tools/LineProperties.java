/*
 * Holds the two end points, the pen and the line style for a straight line.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.PointF;

import com.norletor.bindings.cwbdocument.LineStyle;
import com.norletor.bindings.cwbdocument.Pen;

public class LineProperties implements ToolProperties
{
    public LineProperties(PointF start_point, PointF end_point, Pen pen, LineStyle line_style)
    {
        // Copies the coordinates into new PointF objects, so moving the caller's points later does
        // not change this line. A null point throws NullPointerException here.
        _start_point = new PointF(start_point.x, start_point.y);
        _end_point = new PointF(end_point.x, end_point.y);
        _pen = new Pen(pen);
        _line_style = new LineStyle(line_style);
    }

    public PointF startPoint()
    {
        // Getters return the stored objects, so changing them changes these properties.
        return _start_point;
    }

    public PointF endPoint()
    {
        return _end_point;
    }

    public Pen pen()
    {
        return _pen;
    }

    public LineStyle lineStyle()
    {
        return _line_style;
    }

    PointF _start_point;
    PointF _end_point;
    Pen _pen;
    LineStyle _line_style;
}
