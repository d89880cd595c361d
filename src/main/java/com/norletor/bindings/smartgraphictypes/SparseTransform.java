package com.norletor.bindings.smartgraphictypes;

/**
 * Translation, scale about scalePoint and rotation about rotationPoint, kept as separate values.
 */
public class SparseTransform extends Transform {
    public final float translateX;
    public final float translateY;
    public final float scaleX;
    public final float scaleY;
    public final float rotationAngle;
    public final Point rotationPoint;
    public final Point scalePoint;
    public final SparseTransformType type;

    public SparseTransform(float translateX, float translateY, float scaleX, float scaleY, float rotationAngle,
                           Point rotationPoint, Point scalePoint, SparseTransformType type) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotationAngle = rotationAngle;
        this.rotationPoint = rotationPoint;
        this.scalePoint = scalePoint;
        this.type = type;
    }
}
