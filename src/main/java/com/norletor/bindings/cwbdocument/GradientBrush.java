/*
 * Two-color gradient brush: packed int colors are converted once to float components at
 * construction, then read back channel by channel through the accessors.
 */
package com.norletor.bindings.cwbdocument;

import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

public class GradientBrush implements Brush {
    public GradientBrush(int color1, int color2, GradientType gradientType){
        _color1 = ColorConversion.parseColorToFloats(color1);
        _color2 = ColorConversion.parseColorToFloats(color2);
        _gradientType = gradientType;
    }

    /**
     * Runs both colors through ColorF.copy rather than sharing the other brush's references; the
     * gradient type is an enum and is assigned directly.
     */
    public GradientBrush(GradientBrush other) {
        _color1 = ColorF.copy(other._color1);
        _color2 = ColorF.copy(other._color2);
        _gradientType = other._gradientType;
    }

    public float color1_Red() { return _color1.red; }
    public float color1_Green() { return _color1.green; }
    public float color1_Blue() { return _color1.blue; }
    public float color1_Alpha() { return _color1.alpha; }

    public float color2_Red() { return _color2.red; }
    public float color2_Green() { return _color2.green; }
    public float color2_Blue() { return _color2.blue; }
    public float color2_Alpha() { return _color2.alpha; }
    public GradientType gradientType() { return _gradientType; }

    ColorF _color1;
    ColorF _color2;
    GradientType _gradientType;

    @Override
    public Brush makeCopy() {
        // Subclasses override this so a copy keeps its runtime type, as GradientAlphaBrush does.
        return new GradientBrush(this);
    }
}
