package com.norletor.bindings.smartgraphictypes;

/**
 * Colour with components from 0 to 1.
 */
public class ColorF {
    public float red;
    public float green;
    public float blue;
    public float alpha;

    public ColorF(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public static ColorF copy(ColorF other) {
        return new ColorF(other.red, other.green, other.blue, other.alpha);
    }
}
