package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.SizeD

/**
 * Represents the parameters of a rectangle shape.
 * @param size The size of the rectangle.
 * @param pen The pen configuration for drawing the rectangle outline.
 * @param brush The brush configuration for filling the rectangle.
 */
data class RectangleParameters(val size: SizeD, val pen: Pen = Pen(0, 1.0f),
                               val brush: Brush? = null) {
}
