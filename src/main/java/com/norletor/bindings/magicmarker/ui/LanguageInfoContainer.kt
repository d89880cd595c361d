package com.norletor.bindings.magicmarker.ui

/**
 * Pairs the text shown for a language with its identifier; equality is by value.
 */
private data class LanguageInfoContainer(
        val displayedValue: String,
        val languageId: String)
