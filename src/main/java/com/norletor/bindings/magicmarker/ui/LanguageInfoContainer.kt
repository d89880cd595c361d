/*
 * Pairs a spinner label with the locale identifier it selects.
 */
package com.norletor.bindings.magicmarker.ui

internal data class LanguageInfoContainer(
        val displayedValue: String,
        val languageId: String)
