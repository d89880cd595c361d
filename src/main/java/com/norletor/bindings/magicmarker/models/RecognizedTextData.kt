package com.norletor.bindings.magicmarker.models

/**
 * Equality compares the text and the suggestions list, order included.
 */
data class RecognizedTextData(
    val text: String, // The recognized text
    val suggestions: List<String> // The suggestions that are associated to the recognized text
)
