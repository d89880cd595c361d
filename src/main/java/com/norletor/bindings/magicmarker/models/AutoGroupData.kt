package com.norletor.bindings.magicmarker.models

/**
 * Data class including parameters
 * necessary during annotation grouping
 *
 * @property minDistanceCoefVertical minimum distance between new annotation line and
 *                                   parent group line as coefficient of annotation height
 * @property minDistanceCoefHorizontal minimum distance between new annotation and parent
 *                                     group as coefficient of annotation height
 * @property minRadius minimum group radius
 * @property expiryTime maximum time between circles stroke starts during circling recognition
 */
internal data class AutoGroupData(
    val expiryTime: Long,
    val minDistanceCoefHorizontal: Float,
    val minDistanceCoefVertical: Float,
    val minRadius: Float,
)
