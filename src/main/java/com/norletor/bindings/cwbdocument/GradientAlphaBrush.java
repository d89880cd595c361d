/*
 * Gradient brush that adds a start and an end alpha value to the two colors and gradient type held
 * by its parent.
 */
package com.norletor.bindings.cwbdocument;

public class GradientAlphaBrush extends GradientBrush {
    public GradientAlphaBrush(int color1, int color2, GradientType gradientType, float alphaFrom, float alphaTo){
        super(color1, color2, gradientType);
        _alphaFrom = alphaFrom;
        _alphaTo = alphaTo;
    }

    public GradientAlphaBrush(GradientAlphaBrush other) {
        super(other);
        _alphaFrom = other._alphaFrom;
        _alphaTo = other._alphaTo;
    }

    public float alpha_From() { return _alphaFrom; }
    public float alpha_To() { return _alphaTo; }

    float _alphaFrom;
    float _alphaTo;

    @Override
    public Brush makeCopy() {
        // Goes through the copy constructor, which copies the parent's fields and then the alpha
        // pair, so the copy keeps this runtime type.
        return new GradientAlphaBrush(this);
    }
}
