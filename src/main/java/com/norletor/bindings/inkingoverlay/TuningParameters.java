/*
 * Holds an integer count that defaults to 6 and two float offsets that default to 0, each with a
 * getter and a setter.
 */
package com.norletor.bindings.inkingoverlay;

/**
 * Tuning parameters for customizing wet ink at runtime.
 */
public class TuningParameters {

    int _retirePointsAfterVSync = 6;
    float _horizontalOffset = 0f;
    float _verticalOffset = 0f;

    public int getRetirePointsAfterVSync() {
        return _retirePointsAfterVSync;
    }

    public float getHorizontalOffset() {
        return _horizontalOffset;
    }
    public float getVerticalOffset() {
        return _verticalOffset;
    }

    /**
     * Each setter returns this instance so calls can be chained, e.g. new
     * TuningParameters().retirePointsAfterVSync(4).verticalOffset(2f).
     */
    public TuningParameters retirePointsAfterVSync(int value) {
        _retirePointsAfterVSync = value;
        return this;
    }
    public TuningParameters horizontalOffset(float value) {
        _horizontalOffset = value;
        return this;
    }
    public TuningParameters verticalOffset(float value) {
        _verticalOffset = value;
        return this;
    }
}
