package com.norletor.bindings.cwbdocument;

/**
 * Whether the side lengths of a shape are shown.
 */
public enum ShowSideLength {
    Unknown
}
