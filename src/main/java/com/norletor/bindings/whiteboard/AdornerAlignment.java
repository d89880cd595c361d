/*
 * Maps adorner horizontal alignment to integer codes both ways; parseInt turns any code other than
 * 0 or 1, including -1, into Unknown.
 */
package com.norletor.bindings.whiteboard;

/**
 * Enum representing the horizontal alignment of an adorner
 */
public enum AdornerAlignment {

    Left(0),
    Right(1),
    Unknown(-1);

    private AdornerAlignment(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    private int _value;

    public static AdornerAlignment parseInt(int i) {
        switch(i){
            case 0:
                return Left;
            case 1:
                return Right;
            default:
                return Unknown;
        }
    }

}
