package com.norletor.bindings.cwbdocument

import android.graphics.PointF
import com.norletor.bindings.smartgraphictypes.CenterPoint
import com.norletor.bindings.smartgraphictypes.Point
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.SparseTransformType

/**
 * Creates an RST transform object with optional translation, scale, and rotation angle.
 *
 * @param translation The translation (position offset) as a PointD.
 * @param scale The scale factors for X and Y axes as a PointD.
 * @param angle The rotation angle in radians.
 * @return An RSTTransform object representing the specified transformation.
 */
fun makeRstTransform(
    translation: PointD = PointD(0.0, 0.0),
    scale: PointD = PointD(1.0, 1.0),
    angle: Double = 0.0,
): RSTTransform {
    // The angle is tagged as radians, so degrees must be converted first. With all defaults this
    // is the identity: zero translation, unit scale, no rotation.
    return RSTTransform(
        RotationType.Radians, angle, scale.x, scale.y, translation.x, translation.y
    )
}

/**
 * Creates a SparseTransform object with optional translation, scale, and rotation parameters.
 *
 * @param translation The translation (position offset) as a PointF.
 * @param scale The scale factors along the X and Y axes as a PointF.
 * @param scalePoint The scaling point as a Point.
 * @param rotationAngle The rotation angle.
 * @param rotationPoint The rotation point as a Point.
 * @param type The type of sparse transform.
 * @return A SparseTransform object representing the specified transformation.
 */
fun makeSparseTransform(
    translation: PointF = PointF(0.0f, 0.0f),
    scale: PointF = PointF(0.0f, 0.0f),
    scalePoint: Point = CenterPoint.getInstance(),
    rotationAngle: Float = 0.0f,
    rotationPoint: Point = CenterPoint.getInstance(),
    type: SparseTransformType = SparseTransformType.Notebook,
): SparseTransform {
    // Arguments are positional, and rotationAngle and rotationPoint come before scalePoint, the
    // reverse of this function's parameter order. Keep the positions in step when editing.
    return SparseTransform(
        translation.x,
        translation.y,
        scale.x,
        scale.y,
        rotationAngle,
        rotationPoint,
        scalePoint,
        type
    )
}
