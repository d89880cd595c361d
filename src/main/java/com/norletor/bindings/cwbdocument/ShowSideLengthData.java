/*
 * Mutable pair of a side-length display state and a scalar.
 */
package com.norletor.bindings.cwbdocument;

public class ShowSideLengthData{

    public ShowSideLengthData(){
        _state = ShowSideLength.Unknown;
        // The default scalar is one thirtieth, about 0.0333, paired with the Unknown state.
        _scalar = 1.0f/30.0f;
    }

    public ShowSideLengthData(ShowSideLength state, float scalar){
        _state = state;
        _scalar = scalar;
    }

    /**
     * Copies both fields; the state is an enum, so nothing mutable is shared.
     */
    public ShowSideLengthData(ShowSideLengthData other){
        _state = other._state;
        _scalar = other._scalar;
    }

    public void setState(ShowSideLength state) { _state = state; }
    public ShowSideLength state(){ return _state; }

    public void setScalar(float scalar) { _scalar = scalar; }
    public float scalar() { return _scalar; }

    ShowSideLength _state;
    float _scalar;
}
