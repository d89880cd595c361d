package com.norletor.bindings.cwbdocument.animation;

/**
 * How an animation repeats; Count repeats it the given number of times.
 */
public enum Repeats {
    Count
}
