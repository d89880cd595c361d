package com.norletor.bindings.cwbdocument.animation;

/**
 * What starts an animation.
 */
public enum StartEvent {
    PageEntered
}
