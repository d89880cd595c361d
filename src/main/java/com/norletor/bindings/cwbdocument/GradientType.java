package com.norletor.bindings.cwbdocument;

/**
 * Direction in which a gradient brush runs from its first colour to its second.
 */
public enum GradientType {
    LinearHorizontal
}
