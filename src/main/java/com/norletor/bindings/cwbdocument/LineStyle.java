/*
 * Mutable line style combining a dash style with start and end caps; the setters return this so
 * calls can be chained.
 */
package com.norletor.bindings.cwbdocument;

public class LineStyle {
    /**
     * Defaults to a solid line with no cap at either end.
     */
    public LineStyle(){
        _dash_style = DashStyle.Solid;
        _start_cap = LineCap.None;
        _end_cap = LineCap.None;
    }

    /**
     * Field-by-field copy; every field is an enum, so the two styles share nothing mutable.
     */
    public LineStyle(LineStyle ls){
        _dash_style = ls._dash_style;
        _start_cap = ls._start_cap;
        _end_cap = ls._end_cap;
    }

    public LineStyle setStartCap(LineCap lineCap){
        _start_cap = lineCap;
        return this;
    }

    public LineStyle setEndCap(LineCap lineCap){
        _end_cap = lineCap;
        return this;
    }

    public LineStyle setDashStyle(DashStyle dashStyle){
        _dash_style = dashStyle;
        return this;
    }

    public DashStyle dashStyle() { return _dash_style; }
    public LineCap startCap() { return _start_cap; }
    public LineCap endCap() { return _end_cap; }

    DashStyle _dash_style;
    LineCap _start_cap;
    LineCap _end_cap;
}
