/*
 * Describes a fly-out animation as BaseProperties timing plus a fly direction. Its fields,
 * constructors and copy path match FlyIn exactly; only the class distinguishes the two kinds.
 */
package com.norletor.bindings.cwbdocument.animation;

/*!
 @class         FlyOut
 @discussion    A FlyOut encapsulates the common properties and behavior of fly-out animation.
 */
public class FlyOut extends BaseProperties implements ObjectAnimation {
    FlyDirection _flyDirection;

    /**
     * Without an easing argument, the base class sets linear easing.
     */
    public FlyOut(long duration, StartEvent occurs, Repeats repeats, int repeatCount, FlyDirection flyDirection) {
        super(duration, occurs, repeats, repeatCount);
        _flyDirection = flyDirection;
    }

    public FlyOut(long duration, StartEvent occurs, Repeats repeats, int repeatCount, EasingFunctionID easingFunctionId,
                  FlyDirection flyDirection) {
        super(duration, occurs, repeats, repeatCount, easingFunctionId);
        _flyDirection = flyDirection;
    }

    public FlyOut(FlyOut original) {
        super(original);
        _flyDirection = original._flyDirection;
    }

    public FlyDirection flyDirection() {
        return _flyDirection;
    }

    /**
     * Builds the copy through the FlyOut copy constructor, so the result is a FlyOut, not a FlyIn.
     */
    @Override
    public ObjectAnimation makeCopy() {
        return new FlyOut(this);
    }
}
