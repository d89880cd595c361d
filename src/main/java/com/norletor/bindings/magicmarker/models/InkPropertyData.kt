package com.norletor.bindings.magicmarker.models

/**
 * Data class holding ink properties
 *
 * @property fontFamily ink font
 * @property fontSize font size
 * @property fontWeight ink font weight
 *                      ["regular"] or ["bold"]
 * @property color ink color
 * @property lineThickness pen thickness
 */
internal data class InkPropertyData(
    val fontFamily: String = MM_DEFAULT_FONT_FAMILY,
    val fontSize: Double = MM_DEFAULT_FONT_SIZE,
    val fontWeight: String = MM_DEFAULT_FONT_WEIGHT,
    val color: Int = MM_DEFAULT_COLOR,
    val lineThickness: Double = MM_DEFAULT_LINE_THICKNESS
)
