package com.norletor.boardtoolid;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;

public class PointerPropertiesTest {
    @Test
    public void extendedToolTypeComesFromTheBoardOrFollowsTheAndroidToolType() {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        PointerProperties tool = new PointerProperties(properties);

        int[][] cases = {
                {MotionEvent.TOOL_TYPE_STYLUS, ToolType.Pen.getValue()},
                {MotionEvent.TOOL_TYPE_FINGER, ToolType.Finger.getValue()},
                {MotionEvent.TOOL_TYPE_MOUSE, ToolType.Finger.getValue()},
                {MotionEvent.TOOL_TYPE_ERASER, ToolType.Palm.getValue()},
                {MotionEvent.TOOL_TYPE_UNKNOWN, ToolType.Unknown.getValue()},
                {MotionEvent.TOOL_TYPE_STYLUS | ToolType.PenMagic.getValue() << 8, ToolType.PenMagic.getValue()},
                {MotionEvent.TOOL_TYPE_FINGER | ToolType.PenGesture.getValue() << 8, ToolType.PenGesture.getValue()},
                {MotionEvent.TOOL_TYPE_STYLUS | 200 << 8, ToolType.Pen.getValue()},
        };
        for (int[] c : cases) {
            properties.toolType = c[0];
            assertEquals(Integer.toHexString(c[0]), ToolType.parseInt(c[1]), tool.getExtendedToolType());
        }

        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS | PreferredToolColorIndex.Black.getValue() << 16;
        assertEquals(PreferredToolColorIndex.Black, tool.getPreferredToolColorIndex());
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS | 7 << 16;
        assertEquals(PreferredToolColorIndex.Unknown, tool.getPreferredToolColorIndex());
        assertEquals(7, new DarwinStampPointerProperties(properties).getModelId());
        assertEquals(ToolType.Block, ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(ToolType.Block.getValue(), MotionEvent.TOOL_TYPE_FINGER));
        assertEquals(ToolType.Pen, ToolIDHelper.parseIQToolIDToolTypeExtendedToToolType(-1, MotionEvent.TOOL_TYPE_STYLUS));
    }
}
