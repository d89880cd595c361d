/*
 * Maps adorner states to integer codes both ways; parseInt returns Unknown for any code outside 0
 * to 2, so parseInt(7) and parseInt(-1) both give Unknown.
 */
package com.norletor.bindings.whiteboard;

/**
 * Enum representing current state of an adorner
 */
public enum AdornerState {

    Enabled(0),
    Disabled(1),
    Hidden(2),
    Unknown(-1);

    private AdornerState(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    private int _value;

    public static AdornerState parseInt(int i) {
        switch(i){
            case 0:
                return Enabled;
            case 1:
                return Disabled;
            case 2:
                return Hidden;
            default:
                return Unknown;
        }
    }
}
