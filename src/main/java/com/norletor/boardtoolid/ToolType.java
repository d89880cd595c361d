package com.norletor.boardtoolid;

/**
 * Extended tool type of a board contact: what the board's tool identification tells beyond the
 * Android tool type. The values are the codes the board reports (ToolSense is 255).
 */
public enum ToolType {
    Unknown(0),
    Finger(1),
    Pen(2),
    Highlighter(3),
    Palm(4),
    EraserPuck(5),
    PenMagic(6),
    PenGesture(7),
    Block(8),
    ToolSense(255);

    private final int _value;

    ToolType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * A code with no tool type is Unknown.
     */
    public static ToolType parseInt(int value) {
        for (ToolType toolType : values()) {
            if (toolType._value == value) {
                return toolType;
            }
        }
        return Unknown;
    }
}
