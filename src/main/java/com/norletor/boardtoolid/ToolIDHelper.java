package com.norletor.boardtoolid;

import android.view.MotionEvent;

public final class ToolIDHelper {
    private ToolIDHelper() {
    }

    /**
     * The extended tool type the board reported, or, when it reported none (Unknown, -1 or a code
     * with no tool type), the type that follows from the Android tool type: a stylus is a Pen, a
     * finger or mouse a Finger, an eraser a Palm, anything else Unknown.
     */
    public static ToolType parseIQToolIDToolTypeExtendedToToolType(int toolTypeExtended, int motionEventToolType) {
        ToolType toolType = ToolType.parseInt(toolTypeExtended);
        if (toolType != ToolType.Unknown) {
            return toolType;
        }
        switch (motionEventToolType) {
            case MotionEvent.TOOL_TYPE_STYLUS:
                return ToolType.Pen;
            case MotionEvent.TOOL_TYPE_FINGER:
            case MotionEvent.TOOL_TYPE_MOUSE:
                return ToolType.Finger;
            case MotionEvent.TOOL_TYPE_ERASER:
                return ToolType.Palm;
            default:
                return ToolType.Unknown;
        }
    }
}
