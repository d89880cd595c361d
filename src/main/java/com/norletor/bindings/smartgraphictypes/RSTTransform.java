package com.norletor.bindings.smartgraphictypes;

/**
 * Rotation, then scale, then translation.
 */
public class RSTTransform extends Transform {
    public final RotationType rotationType;
    public final double angle;
    public final double scaleX;
    public final double scaleY;
    public final double translateX;
    public final double translateY;

    public RSTTransform(RotationType rotationType, double angle, double scaleX, double scaleY, double translateX, double translateY) {
        this.rotationType = rotationType;
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
