@file:JvmName("InkPropertyDataKt")

package com.norletor.bindings.magicmarker.models

internal const val MM_DEFAULT_FONT_FAMILY = "Arial"
internal const val MM_DEFAULT_FONT_WEIGHT = "regular"
internal const val MM_DEFAULT_FONT_SIZE: Double = 72.0
internal const val MM_DEFAULT_COLOR = 0x000000

/** Default pen width. */
internal const val MM_DEFAULT_LINE_THICKNESS: Double = 4.0


/** Maps a line thickness to a font weight: thicker than 5 is bold. */
internal fun thicknessToFontWeight(thickness: Double): String {
    // Strictly greater, so exactly 5.0 stays regular; the default thickness 4.0 yields regular and
    // 6.0 yields bold.
    return if (thickness > 5.0) "bold" else "regular"
}
