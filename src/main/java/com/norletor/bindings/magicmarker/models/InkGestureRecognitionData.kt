/*
 * Pairs a recognized gesture's type and hotspot rectangle with the IDs of its target and gesture
 * annotations.
 */
package com.norletor.bindings.magicmarker.models

import android.graphics.RectF
import com.norletor.bindings.magicmarker.enums.InkGestureType
import java.util.UUID

internal data class InkGestureRecognitionData(
    val type: InkGestureType,
    val hotspot: RectF,
    val targetAnnotation: UUID,
    val gestureAnnotation: UUID
)
