package com.norletor.bindings.cwbdocument;

import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

/**
 * Stroke color and width, with the color held as float components. Only red, green and blue have
 * accessors, so the alpha component is converted but never read here.
 */
public class Pen {

    public Pen(int color, float width){
        _cf = ColorConversion.parseColorToFloats(color);
        _width = width;
    }
        
    public Pen(Pen pen){
        _cf = ColorF.copy(pen._cf);
        _width = pen._width;
    }

    public float red() {
        return _cf.red;
    }

    public float green() {
        return _cf.green;
    }

    public float blue() {
        return _cf.blue;
    }

    public float width() { return _width; }
    
    /**
     * Replaces color and width together and returns nothing, unlike the chainable setColor and
     * setWidth.
     */
    public void set(int color, float width){
        _cf = ColorConversion.parseColorToFloats(color);
        _width = width;
    }


    public Pen setColor(int color){
        _cf = ColorConversion.parseColorToFloats(color);
        return this;
    }

    public Pen setWidth(float width){
        _width = width;
        return this;
    }

    ColorF _cf;
    float _width;
}
