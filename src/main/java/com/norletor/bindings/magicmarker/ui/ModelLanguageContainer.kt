/*
 * Spinner item pairing a label with an optional language tag; the adapter displays its toString.
 * An entry without a tag prints just the label. A tagged entry gets three leading spaces, plus a
 * [D] marker when downloaded is true.
 */
package com.norletor.bindings.magicmarker.ui

internal class ModelLanguageContainer private constructor(
        private val label: String,
        val languageTag: String?) : Comparable<ModelLanguageContainer> {
    companion object {
        fun createModelContainer(label: String, languageTag: String?): ModelLanguageContainer {
            return ModelLanguageContainer(label, languageTag)
        }

        fun createLabelOnly(label: String): ModelLanguageContainer {
            return ModelLanguageContainer(label, null)
        }
    }

    var downloaded = false
    override fun toString(): String {
        if (languageTag == null) {
            return label
        }
        val downloadedStr = if (downloaded) "   [D] " else "   "
        return downloadedStr + label
    }

    /**
     * Orders by label alone, so in a sorted set two items with equal labels count as one.
     */
    override operator fun compareTo(other: ModelLanguageContainer): Int {
        return label.compareTo(other.label)
    }
}
