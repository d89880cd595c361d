/*
 * Describes a fly-in animation as the shared BaseProperties timing plus a fly direction.
 * Construction and copying mirror Fading: easing defaults to linear when not given, and makeCopy
 * goes through the copy constructor.
 */
package com.norletor.bindings.cwbdocument.animation;

/*!
 @class         FlyIn
 @discussion    A FlyIn encapsulates the common properties and behavior of fly-in animation.
 */
public class FlyIn extends BaseProperties implements ObjectAnimation {
    FlyDirection _flyDirection;

    public FlyIn(long duration, StartEvent occurs, Repeats repeats, int repeatCount, FlyDirection flyDirection) {
        super(duration, occurs, repeats, repeatCount);
        _flyDirection = flyDirection;
    }

    public FlyIn(long duration, StartEvent occurs, Repeats repeats, int repeatCount, EasingFunctionID easingFunctionId,
                 FlyDirection flyDirection) {
        super(duration, occurs, repeats, repeatCount, easingFunctionId);
        _flyDirection = flyDirection;
    }

    public FlyIn(FlyIn original) {
        super(original);
        _flyDirection = original._flyDirection;
    }

    public FlyDirection flyDirection() {
        return _flyDirection;
    }

    /**
     * Returns a separate FlyIn object holding the same direction, timing and easing values as this
     * one.
     */
    @Override
    public ObjectAnimation makeCopy() {
        return new FlyIn(this);
    }
}
