package com.norletor.bindings.smartgraphictypes;

/**
 * Unit of a rotation angle.
 */
public enum RotationType {
    Radians
}
