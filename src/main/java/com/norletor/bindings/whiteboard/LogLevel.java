package com.norletor.bindings.whiteboard;

/**
 * Maps native log level numbers 0 to 4 to named levels, and any other number to Unknown, whose own
 * value is 255.
 */
public enum LogLevel {
    VERBOSE(0),
    DEBUGGING(1),
    INFO(2),
    WARN(3),
    ERR(4),
    Unknown(255);

    private int _value;

    private LogLevel(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Inverse of getValue for 0 to 4; 255 and every other input hit the default and give Unknown.
     */
    public static LogLevel parseInt(int value) {
        switch (value) {
            case 0:
                return VERBOSE;
            case 1:
                return DEBUGGING;
            case 2:
                return INFO;
            case 3:
                return WARN;
            case 4:
                return ERR;
            default:
                return Unknown;
        }
    }
}
