/*
 * Settings entry that opens the ink-to-text language dialog, with a fixed title and a fixed
 * preference key.
 */
package com.norletor.bindings.magicmarker.ui

import android.content.Context

import androidx.preference.DialogPreference

import com.norletor.bindings.R

/**
 * Dialog preference for choosing the ink-to-text language.
 */
class LocaleDialogPreference(context: Context) : DialogPreference(context) {
    init {
        setTitle(R.string.ink_to_text_language)
        key = "com.norletor.bindings.magicmarker.hwrlocale"
    }
}
