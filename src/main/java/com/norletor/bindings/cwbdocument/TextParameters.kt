package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.SizeD

/**
 * Represents the parameters of a TextObject.
 * @param size The size of the text block.
 * @param editSize The size of the edit area.
 * @param textSize The size of the text area.
 * @param text The text content.
 * @param color The text color.
 * @param fontFamily The font family of the text.
 * @param fontSize The font size of the text.
 * @param fontWeight The font weight of the text.
 */
data class TextParameters(
    val size: SizeD,
    val editSize: SizeD? = null,
    val textSize: SizeD? = null,
    val text: String = "",
    val color: Int = 0,
    val fontFamily: String = "Arial",
    val fontSize: Double = 72.0,
    val fontWeight: String = "regular",
) {
}
