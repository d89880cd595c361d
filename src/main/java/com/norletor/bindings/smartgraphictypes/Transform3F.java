package com.norletor.bindings.smartgraphictypes;

/**
 * A 3x3 affine matrix, row by row.
 */
public class Transform3F extends Transform {
    public final float[] matrix;

    public Transform3F(float[] matrix) {
        this.matrix = matrix;
    }
}
