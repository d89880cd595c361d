/*
 * Pen properties for a patterned pen: either a built-in PatternPenType, or Custom with pattern
 * data built from a key, a bitmap and a scale.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.Bitmap;

import com.norletor.bindings.cwbdocument.PatternPenType;
import com.norletor.bindings.cwbdocument.PenPatternData;

import java.util.UUID;

public class PatternPenProperties extends PenProperties
{
    public PatternPenProperties()
    {
        // Defaults are the Crayon pattern, colour 0xFF000000 and thickness 30, with no pattern
        // data.
        super(0, 0xFF000000, 30.0f );

        _pattern_type = PatternPenType.Crayon;
    }

    public PatternPenProperties(PatternPenType pattern_type, int color, float thickness)
    {
        super(0, color, thickness );

        _pattern_type = PatternPenType.Crayon;

        _pattern_type = pattern_type;

        // Custom is rejected because this constructor takes no pattern data; passing it throws
        // RuntimeException, and Custom pens come from the bitmap constructor.
        if (_pattern_type == PatternPenType.Custom)
            throw new RuntimeException(String.format("PatternPenType cannot not be PatternPenType.Custom"));
    }

    public PatternPenProperties(UUID key, Bitmap bitmap, float scale, float thickness, int color)
    {
        super(0, color, thickness );

        _pattern_type = PatternPenType.Crayon;

        _pattern_type = PatternPenType.Custom;
        // Only this constructor sets pattern data; for built-in types it stays null unless
        // setPenPatternData is called.
        _pattern_data = new PenPatternData(key, bitmap, scale);
    }

    public PatternPenType getPatternType()
    {
        return _pattern_type;
    }

    public void setPenPatternData(PenPatternData pattern_data)
    {
        _pattern_data = pattern_data;
    }

    public PenPatternData getPenPatternData()
    {
        return _pattern_data;
    }

    PatternPenType _pattern_type;
    PenPatternData _pattern_data;
}
