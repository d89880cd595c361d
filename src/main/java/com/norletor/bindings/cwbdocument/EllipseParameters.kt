package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.PointD

/**
 * Wrapper for pen, ellipse radii needed to construct an ellipse.
 */
public data class EllipseParameters(
    val radii: PointD,
    val pen: Pen = Pen(0, 1.0f)
)
