package com.norletor.bindings.magicmarker.ui

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat

import com.norletor.bindings.magicmarker.HWRSettings

import kotlinx.coroutines.CoroutineScope

/**
 * Takes its collaborators directly; newInstance attaches the preference key to whatever instance
 * it builds.
 */
internal class DialogPrefFragCompat(
        private val activity: Activity,
        private val settings: HWRSettings,
        private val scope: CoroutineScope,
        private val localeManager: LocaleManager,
        private val useWhiteText: Boolean
) : PreferenceDialogFragmentCompat() {
    companion object Factory {
        fun newInstance(
                key: String,
                activity: Activity,
                settings: HWRSettings,
                scope: CoroutineScope,
                localeManager: LocaleManager,
                useWhiteText: Boolean
        ): DialogPrefFragCompat {
            return DialogPrefFragCompat(activity, settings, scope, localeManager, useWhiteText).apply {
                // PreferenceDialogFragmentCompat reads its preference from the "key" argument, so
                // this name must stay exactly "key".
                arguments = Bundle(1).apply { putString("key", key) }
            }
        }
    }

    override fun onDialogClosed(result: Boolean) {
        // Nothing to do when the dialog closes.
    }

    override fun onBindDialogView(view: View) {
        localeManager.configureHwrLocaleChooser(view, activity, settings, scope, useWhiteText)
        super.onBindDialogView(view)
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        // A null label drops the negative button, leaving only the positive one.
        builder.setNegativeButton(null, null)
    }
}
