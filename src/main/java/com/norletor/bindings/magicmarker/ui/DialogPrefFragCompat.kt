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
 * it builds. The fragment manager rebuilds it after a restart with no arguments, and that instance
 * closes at once.
 */
internal class DialogPrefFragCompat(
        private val activity: Activity? = null,
        private val settings: HWRSettings? = null,
        private val scope: CoroutineScope? = null,
        private val localeManager: LocaleManager? = null,
        private val useWhiteText: Boolean = false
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (localeManager == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onDialogClosed(result: Boolean) {
        // Nothing to do when the dialog closes.
    }

    override fun onBindDialogView(view: View) {
        // Only an instance from newInstance shows a dialog, so the collaborators are set here.
        localeManager!!.configureHwrLocaleChooser(view, activity!!, settings!!, scope!!, useWhiteText)
        super.onBindDialogView(view)
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        // A null label drops the negative button, leaving only the positive one.
        builder.setNegativeButton(null, null)
    }
}
