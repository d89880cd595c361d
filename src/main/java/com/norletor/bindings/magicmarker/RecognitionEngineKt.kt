@file:JvmName("RecognitionEngineKt")

package com.norletor.bindings.magicmarker

import android.graphics.PointF
import com.norletor.bindings.smartgraphictypes.RectD
import kotlin.math.pow
import kotlin.math.sqrt

private const val TAG: String = "MMRecognitionEngine"

/*
* The DPI thresholds for preinjection scaling.
* */
private const val thresholdXdpi = 65.0f
private const val thresholdYdpi = 60.0f

/*
* This is the expected average dpi values for a 1080P display
* */
private const val averageXdpi1080p = 28.3f
private const val averageYdpi1080p = 25.85f

/*
* This is the expected average dpi values for a 4K display
* */
private const val averageXdpi4K = 56.5f
private const val averageYdpi4K = 51.69f

/**
 * Mutates and returns this same rectangle, not a copy. Offsets are totals: inflate(10.0, 4.0)
 * moves left and right out by 5 each, top and bottom by 2 each, with top the smaller y.
 */
internal fun RectD.inflate(xOffset: Double, yOffset: Double): RectD {
    // Grow this rectangle by the given total amounts in the x and y directions
    left -= xOffset / 2
    right += xOffset / 2
    top -= yOffset / 2
    bottom += yOffset / 2

    return this
}

/**
 * Find the shortest distance between this RectD and any rect in the array given also as RectD's.
 */
internal fun RectD.smallestDistance(
    rectList: List<RectD>
): Double {
    // An empty list gives Double.MAX_VALUE, the same value as no neighbour being closer.
    if (rectList.isEmpty()) {
        return Double.MAX_VALUE
    }
    var shortestDist = Double.MAX_VALUE
    // Get all the corner points for the first rectangle
    val rectPoints =
        listOf(
            PointF(left.toFloat(), top.toFloat()),
            PointF(right.toFloat(), top.toFloat()),
            PointF(right.toFloat(), bottom.toFloat()),
            PointF(left.toFloat(), bottom.toFloat())
        )
    // For each of the other recs in the list...
    rectList.forEach { other ->
        // Get all of their corner points
        val workingPoints =
            listOf(
                PointF(other.left.toFloat(), other.top.toFloat()),
                PointF(other.right.toFloat(), other.top.toFloat()),
                PointF(other.right.toFloat(), other.bottom.toFloat()),
                PointF(other.left.toFloat(), other.bottom.toFloat())
            )
        // Compare these corner to all the corners of the first rec to find the distance between
        // each point in the first rec and each point in the other rec.
        // Keep track of the shortest distance we find.
        rectPoints.forEach { point ->
            workingPoints.forEach { otherPoint ->
                val dist =
                    sqrt((otherPoint.x - point.x).pow(2) + (otherPoint.y - point.y).pow(2))
                // Only corner-to-corner distances count, computed in Float; corners (0,0) and
                // (3,4) give 5.0.
                if (dist < shortestDist) {
                    shortestDist = dist.toDouble()
                }
            }
        }
    }

    // The result is in the same units as the rectangle coordinates.
    return shortestDist
}

/*
    Minimum distance between objects for auto-grouping.
  */
private const val minAutogroupDist = 50.0

/*
    Maximum distance between objects for auto-grouping.
  */
private const val maxAutogroupDist = 200.0

/**
 * Radius factor used for auto-grouping.
 */
private const val autogroupRadiusFactor = 0.8

/**
 * Area around the recognition area to find annotations for auto-grouping into the recognition
 * area.
 */
private const val autogroupAreaExpansion = 25.0

private const val hwrTextDelayKey: String = "handwriting_text_recognition_delay"

/**
 * Expand the width of rectangles by this amount for intersection detection.
 */
private const val intersectInflateX = 150.0

/**
 * Minimum height of a rectangle for intersection detection.
 */
private const val minIntersectHeight = 20.0

/*
  * How many auto-grouped ink strokes (objects)
  */
private const val numAutogroupInkStrokes = 3
