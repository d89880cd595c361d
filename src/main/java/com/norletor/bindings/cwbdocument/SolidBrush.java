/*
 * Single-color brush storing the packed color as float red, green, blue and alpha components.
 */
package com.norletor.bindings.cwbdocument;

import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

public class SolidBrush implements Brush {
    public SolidBrush(int color_int){
        _cf = ColorConversion.parseColorToFloats(color_int);
    }

    /**
     * Copies the color through ColorF.copy instead of sharing the reference; makeCopy builds on
     * this constructor.
     */
    public SolidBrush(SolidBrush other){
        _cf = ColorF.copy(other._cf);
    }

    public float red() { return _cf.red; }
    public float green() { return _cf.green; }
    public float blue() { return _cf.blue; }
    public float alpha() { return _cf.alpha; }

    ColorF _cf;

    @Override
    public Brush makeCopy() {
        return new SolidBrush(this);
    }
}
