package com.norletor.boardtoolid;

import android.view.MotionEvent;

/**
 * Reads the board's tool identification from a pointer's properties. The board's input system
 * packs it into the pointer's tool type: bits 0-7 hold the Android tool type, bits 8-15 the
 * extended tool type code (0 when none was reported) and bits 16-23 the preferred colour index
 * (a stamp's model id for a Block). The wrapped properties are read at each call, so one wrapper
 * serves every event its properties object is refilled from.
 */
public class PointerProperties {
    static final int ANDROID_TOOL_TYPE_MASK = 0xFF;
    static final int EXTENDED_TOOL_TYPE_SHIFT = 8;
    static final int PREFERRED_TOOL_COLOR_INDEX_SHIFT = 16;

    final MotionEvent.PointerProperties _properties;

    public PointerProperties(MotionEvent.PointerProperties properties) {
        _properties = properties;
    }

    /**
     * The reported extended type, or the one that follows from the Android tool type.
     */
    public ToolType getExtendedToolType() {
        return ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(
                (_properties.toolType >>> EXTENDED_TOOL_TYPE_SHIFT) & 0xFF,
                _properties.toolType & ANDROID_TOOL_TYPE_MASK);
    }

    public PreferredToolColorIndex getPreferredToolColorIndex() {
        return PreferredToolColorIndex.parseInt(getPreferredToolColorIndexValue());
    }

    int getPreferredToolColorIndexValue() {
        return (_properties.toolType >>> PREFERRED_TOOL_COLOR_INDEX_SHIFT) & 0xFF;
    }

    /**
     * The pointer's properties carry no ToolSense ids or blob: the ToolSense keeps its unset ids
     * (-1) and an empty blob.
     */
    public ToolSense getToolSense() {
        return new ToolSense();
    }
}
