package com.norletor.boardtoolid;

/**
 * The colour a tool asks to be drawn in, as the board reports it.
 */
public enum PreferredToolColorIndex {
    Unknown(0),
    Black(1);

    private final int _value;

    PreferredToolColorIndex(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * An index with no entry is Unknown.
     */
    public static PreferredToolColorIndex parseInt(int value) {
        for (PreferredToolColorIndex index : values()) {
            if (index._value == value) {
                return index;
            }
        }
        return Unknown;
    }
}
