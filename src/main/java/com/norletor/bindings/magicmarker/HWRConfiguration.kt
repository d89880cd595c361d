package com.norletor.bindings.magicmarker

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.norletor.bindings.magicmarker.internal.hwrservice.LocalHWRService
import com.norletor.bindings.magicmarker.ui.LocaleManager
import com.norletor.bindings.magicmarker.utils.namedSingleThreadDispatcher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

/**
 * All configuration related to Handwriting Recognition.
 *
 * Runs the Handwriting Recognition Service on its own single-threaded scope and keeps its
 * files in the "HWR" directory of the app's files dir.
 */
class HWRConfiguration(
    context: Context,
    scope: CoroutineScope
) {
    /**
     * Every HWR coroutine runs on this one thread, so service calls and settings changes never run
     * concurrently with each other.
     */
    private val hwrDispatcher = namedSingleThreadDispatcher("HWRConfiguration")
    /**
     * The dispatcher replaces any in the caller's scope, but the caller's Job stays, so cancelling
     * that scope also cancels HWR work.
     */
    internal val hwrScope: CoroutineScope = scope + hwrDispatcher
    private val hwrBaseDir = File(context.filesDir, "HWR")

    /**
     * Must be built before the settings, which wrap this same service instance and share its scope
     * and base dir.
     */
    private var hwrService = LocalHWRService(context, hwrScope, hwrBaseDir)
    private val settings = HWRSettings(context, hwrScope, hwrBaseDir, hwrService)
    private val _localeManager = LocaleManager(context)

    /**
     * Configures the handwriting recognition locale for an Activity.
     */
    fun configureHwrLocale(activity: Activity, useWhiteText: Boolean) =
        _localeManager.configureHwrLocale(activity, settings, hwrScope, useWhiteText)

    /**
     * Adds the handwriting recognition preference to [preferenceGroup].
     */
    fun addHwrPreference(preferenceGroup: PreferenceGroup) =
        _localeManager.addHwrPreference(preferenceGroup)

    /**
     * Shows the dialog for the handwriting recognition [preference].
     */
    fun showHwrPreferenceDialog(activity: Activity, preference: Preference,
                                fragment: Fragment, useWhiteText: Boolean) =
        _localeManager.showHwrPreferenceDialog(activity, settings,
            hwrScope, preference, fragment, useWhiteText)
}
