/*
 * Integer codes for whiteboard operations: Unknown is -1 and the rest run consecutively from
 * Delete at 0 to HideShapeVertices at 18. Being plain ints rather than an enum, nothing here
 * rejects a value outside that range.
 */
package com.norletor.bindings.whiteboard;

/**
 * Canonical names for selectable operations on the whiteboard.
 */
public class OperationName {
    public static final int Unknown = -1;
    public static final int Delete = 0;
    public static final int Cut = 1;
    public static final int Copy = 2;
    public static final int Paste = 3;
    public static final int Clone = 4;
    public static final int Group = 5;
    public static final int Ungroup = 6;
    public static final int Lock = 7;
    public static final int Unlock = 8;
    public static final int Expand = 9;
    public static final int Link = 10;
    public static final int Resize = 11;
    public static final int Rotate = 12;
    public static final int RecognizeText = 13;
    public static final int EditText = 14;
    public static final int DropDownMenu = 15;
    public static final int Sound = 16;
    public static final int ShowShapeVertices = 17;
    public static final int HideShapeVertices = 18;
}
