package com.norletor.bindings.cwbdocument.animation;

/**
 * The easing curve of an animation.
 */
public enum EasingFunctionID {
    Linear,
    QuadraticEaseInOut
}
