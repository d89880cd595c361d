package com.norletor.bindings.cwbdocument;

/**
 * Preset pattern pens, and Custom for a pattern taken from a bitmap.
 */
public enum PatternPenType {
    Crayon,
    Custom
}
