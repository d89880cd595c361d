/*
 * Holds the timing settings shared by the animation kinds below: duration, start event, repeat
 * mode, repeat count and easing function. Subclasses pass these up through one of the constructors
 * and add their own fields. The copy constructor lets their makeCopy methods duplicate them.
 */
package com.norletor.bindings.cwbdocument.animation;

/*!
 @class         BaseProperties
 @discussion    A BaseProperties contains common elements of animation that provide a basis for more complex animation.
                BaseProperties is not directly used for animation.
 */
public class BaseProperties {
    long _duration;
    StartEvent _occurs;
    Repeats _repeats;
    int _repeatCount;
    EasingFunctionID _easingFunctionId;

    /**
     * Defaults the easing function to EasingFunctionID.Linear, so subclass constructors without an
     * easing argument get linear easing.
     */
    public BaseProperties(long duration, StartEvent occurs, Repeats repeats, int repeatCount) {
        this(duration, occurs, repeats, repeatCount, EasingFunctionID.Linear);
    }

    public BaseProperties(long duration, StartEvent occurs, Repeats repeats, int repeatCount, EasingFunctionID easingFunctionId) {
        _duration = duration;
        _occurs = occurs;
        _repeats = repeats;
        _repeatCount = repeatCount;
        _easingFunctionId = easingFunctionId;
    }

    /**
     * Copies each field value; referenced objects are shared with the original, not cloned.
     */
    public BaseProperties(BaseProperties original) {
        _duration = original._duration;
        _occurs = original._occurs;
        _repeats = original._repeats;
        _repeatCount = original._repeatCount;
        _easingFunctionId = original._easingFunctionId;
    }

    public long duration() {
        return _duration;
    }

    public StartEvent occurs() {
        return _occurs;
    }

    public Repeats repeats() {
        return _repeats;
    }

    public int repeatCount() {
        return _repeatCount;
    }

    public EasingFunctionID easingFunctionId() {
        return _easingFunctionId;
    }
}
