/*
 * Describes a fade animation as the shared BaseProperties timing plus a starting and an ending
 * opacity, read back through the accessors. makeCopy duplicates it through the copy constructor,
 * which keeps the original's easing choice.
 */
package com.norletor.bindings.cwbdocument.animation;

/*!
 @class         Fading
 @discussion    A Fading encapsulates the common properties and behavior of fade animation.
 */
public class Fading extends BaseProperties implements ObjectAnimation {
    float _initialOpacity;
    float _finalOpacity;

    /**
     * Leaves easing at the BaseProperties default of linear.
     */
    public Fading(long duration, StartEvent occurs, Repeats repeats, int repeatCount, float initialOpacity,
                  float finalOpacity) {
        super(duration, occurs, repeats, repeatCount);
        _initialOpacity = initialOpacity;
        _finalOpacity = finalOpacity;
    }

    public Fading(long duration, StartEvent occurs, Repeats repeats, int repeatCount, EasingFunctionID easingFunctionId,
                  float initialOpacity, float finalOpacity) {
        super(duration, occurs, repeats, repeatCount, easingFunctionId);
        _initialOpacity = initialOpacity;
        _finalOpacity = finalOpacity;
    }

    public Fading(Fading original) {
        super(original);
        _initialOpacity = original._initialOpacity;
        _finalOpacity = original._finalOpacity;
    }

    public float initial_Opacity() {
        return _initialOpacity;
    }

    public float final_Opacity() {
        return _finalOpacity;
    }

    /**
     * Returns a new Fading built by the copy constructor, carrying the same timing, easing and
     * both opacity values.
     */
    @Override
    public ObjectAnimation makeCopy() {
        return new Fading(this);
    }
}
