package com.norletor.bindings.cwbdocument.animation;

/**
 * The side an object flies in from or out to.
 */
public enum FlyDirection {
    Left,
    Right
}
