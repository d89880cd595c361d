/*
 * Two-color hatch pattern brush: packed colors are converted to float components at construction,
 * and a hatch type number and an integer pattern size are kept alongside. The three-argument
 * constructor falls back to a 64 by 64 size, and makeCopy goes through the copy constructor.
 */
package com.norletor.bindings.cwbdocument;

import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

public class PatternBrush implements Brush {
    public PatternBrush(int color1, int color2, int hatchType){
        _color1 = ColorConversion.parseColorToFloats(color1);
        _color2 = ColorConversion.parseColorToFloats(color2);
        _hatchType = hatchType;
        _pattern_width = PRESET_PATTERN_DEFAULT_WIDTH;
        _pattern_height = PRESET_PATTERN_DEFAULT_HEIGHT;
    }

    /**
     * Width and height are stored as given with no range check, so zero or negative values pass
     * through unchanged.
     */
    public PatternBrush(int color1, int color2, int hatchType, int patternWidth, int patternHeight){
        _color1 = ColorConversion.parseColorToFloats(color1);
        _color2 = ColorConversion.parseColorToFloats(color2);
        _hatchType = hatchType;
        _pattern_width = patternWidth;
        _pattern_height = patternHeight;
    }

    /**
     * Runs both colors through ColorF.copy rather than sharing the other brush's references; the
     * three int fields are copied by value.
     */
    public PatternBrush(PatternBrush patternBrush){
        _color1 = ColorF.copy(patternBrush._color1);
        _color2 = ColorF.copy(patternBrush._color2);
        _hatchType = patternBrush._hatchType;
        _pattern_width = patternBrush._pattern_width;
        _pattern_height = patternBrush._pattern_height;
    }

    public float color1_Red() { return _color1.red; }
    public float color1_Green() { return _color1.green; }
    public float color1_Blue() { return _color1.blue; }
    public float color1_Alpha() { return _color1.alpha; }

    public float color2_Red() { return _color2.red; }
    public float color2_Green() { return _color2.green; }
    public float color2_Blue() { return _color2.blue; }
    public float color2_Alpha() { return _color2.alpha; }

    /**
     * Returns the hatch type given at construction; the accessor name differs from the field, but
     * the value is the same.
     */
    public int patternType() { return _hatchType; }

    public int patternWidth() { return _pattern_width; }
    public int patternHeight() { return _pattern_height; }

    ColorF _color1;
    ColorF _color2;
    int _hatchType;
    int _pattern_width;
    int _pattern_height;

    /**
     * Default pattern width when none is given.
     */
    private static final int PRESET_PATTERN_DEFAULT_WIDTH = 64;

    /**
     * Default pattern height when none is given.
     */
    private static final int PRESET_PATTERN_DEFAULT_HEIGHT = 64;

    @Override
    public Brush makeCopy() {
        return new PatternBrush(this);
    }
}
