/*
 * Builds and drives the handwriting-recognition language chooser: a spinner of supported locales,
 * a status line and one action button that installs, uninstalls or cancels.
 * populateLanguageAdapter builds the list once. configureHwrLocaleChooser then loads the current
 * locale and install statuses through HWRSettings in the given coroutine scope, refreshes the
 * views with updateUIWithLocale on the UI thread and attaches the listeners. Every locale change
 * runs as configureLocaleJob, and each new change first cancels the previous one and waits for it.
 * The chooser is shown either inside a preference dialog fragment (addHwrPreference,
 * showHwrPreferenceDialog) or in a plain AlertDialog (configureHwrLocale).
 */
package com.norletor.bindings.magicmarker.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.google.common.collect.ImmutableSortedSet
import com.norletor.bindings.R
import com.norletor.bindings.magicmarker.HWRSettings
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.InstallationStatus
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import java.util.Locale
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * File-private, so it does not clash with the tag of the same name in CoroutineUtils.
 */
private const val TAG = "MMRecognitionEngine"

internal class LocaleManager (
    private val context: Context
) {
    /**
     * Spinner index of HWRServiceDefaultLocale in the sorted list; stays -1 if that locale is not
     * among the supported identifiers.
     */
    private var defaultLocalePosition: Int = -1

    // Spinner adapter for ISO Language codes
    private var languageAdapter: ArrayAdapter<ModelLanguageContainer>? = null

    // Cached lists of supported Languages
    private var languageList: MutableList<LanguageInfoContainer>? = null
    /**
     * Read in the constructor. The tag at index i pairs with supportedLocales[i], so this array
     * must not be longer than supportedLocales, or populateLanguageAdapter fails with an index
     * error.
     */
    private val supportedLanguageTags: Array<String> =
        context.resources.getStringArray(R.array.supported_language_tags)
    /**
     * Identifiers matched against HWRLocale names (ignoring case) and against LocaleStatus.locale
     * (exactly).
     */
    private val supportedLocales: Array<String> =
        context.resources.getStringArray(R.array.supported_locales)

    /**
     * True while a Cancel from the action button waits for the running change job to end;
     * meanwhile the standalone dialog's OK button does not close it.
     */
    private var isRevertingLocale: Boolean = false

    /**
     * The running locale change, started by a spinner selection or an Install click; replaced by
     * each new change and cancelled by Cancel.
     */
    private var configureLocaleJob: Job? = null

    /**
     * Builds the list and adapter on the first call only and afterwards returns the cached
     * adapter. Later calls with a different spinnerResourceId therefore still get the item layout
     * chosen on the first call.
     */
    private fun populateLanguageAdapter(activity: Activity, spinnerResourceId: Int):
            ArrayAdapter<ModelLanguageContainer> {
        if (languageList == null) {
            languageList = mutableListOf()
            // Example: under an English default locale, the tag "en-US" gives the label "English
            // (United States)". A tag with no region has an empty display country, so it gives
            // "English ()".
            supportedLanguageTags.forEachIndexed {
                    idx, languageTag ->
                val locale = Locale.forLanguageTag(languageTag)

                val displayedValue = StringBuilder()
                    .append(locale.displayLanguage.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                        else it.toString()
                    })
                    .append(" (")
                    .append(locale.displayCountry.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                        else it.toString()
                    })
                    .append(")")
                    .toString()

                // The identifier comes from the parallel array at the same index, not from the
                // tag.
                languageList?.add(LanguageInfoContainer(displayedValue, supportedLocales[idx]))
            }

            // Sorting by label keeps these list indices equal to the adapter positions built
            // below. updateUIWithLocale depends on this when it uses a list index as a spinner
            // position.
            languageList?.sortWith { o1, o2 ->
                o1.displayedValue.compareTo(o2.displayedValue)
            }

            languageAdapter = ArrayAdapter(
                activity.applicationContext, spinnerResourceId)

            // Contents are expected to be sorted by name:
            val builder = ImmutableSortedSet.naturalOrder<ModelLanguageContainer>()

            // The sorted set orders by ModelLanguageContainer.compareTo, which also compares
            // labels, so its order matches the list. The positions stay aligned only while labels
            // are distinct, because equal labels collapse into one set entry.
            languageList?.forEachIndexed {
                index, languageInfoContainer ->
                builder.add(ModelLanguageContainer.createModelContainer(
                    languageInfoContainer.displayedValue,
                    languageInfoContainer.languageId
                ))

                // Remember the position of the service's default locale
                if (languageInfoContainer.languageId == HWRServiceDefaultLocale.name) {
                    defaultLocalePosition = index
                }
            }

            // Adds the items in label order; the drop-down layout is the same whatever item layout
            // was chosen.
            languageAdapter?.addAll(builder.build())
            languageAdapter?.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item)
        }
        // Non-null here because it is assigned in the same block that first fills languageList.
        return languageAdapter!!
    }

    /**
     * Brings the chooser in line with one locale: it selects that locale's spinner row, then sets
     * the status text and action button from the matching LocaleStatus entry.
     */
    private fun updateUIWithLocale(
        resources: Resources,
        rootView: View,
        locale: HWRLocale,
        localeStatus: List<LocaleStatus>
    ) {
        // Select the spinner entry matching the given locale
        val spinner: Spinner = rootView.findViewById(R.id.languages_spinner)
        // The match ignores case. return@run leaves only this search, so the status update below
        // still runs. If no entry matches, the selection is left as it is.
        languageList?.run {
            forEachIndexed { index, localeInfoContainer ->
                if (localeInfoContainer.languageId.equals(locale.name, true)) {
                    // Skips setSelection when that row is already chosen.
                    if (index != spinner.selectedItemPosition) {
                        spinner.setSelection(index)
                    }
                    return@run
                }
            }
        }

        val downloadStatus: TextView = rootView.findViewById(R.id.download_status)
        val downloadActionButton: Button = rootView.findViewById(R.id.download_action_button)
        // A non-default locale with no exactly matching status entry, or with any other status,
        // leaves the text and button unchanged.
        if (locale != HWRServiceDefaultLocale) {
            localeStatus.firstOrNull { it.locale == locale.name }?.let {
                // Example: UNINSTALLED shows the not-installed text with an Install button,
                // INSTALLED shows Uninstall, and INSTALLING or QUEUED show Cancel.
                when (it.installationStatus) {
                    InstallationStatus.UNINSTALLED -> {
                        downloadStatus.text =
                            resources.getText(R.string.download_status_not_installed)
                        downloadActionButton.text = resources.getText(R.string.locale_install)
                        downloadActionButton.visibility = View.VISIBLE
                    }
                    InstallationStatus.INSTALLED -> {
                        downloadStatus.text =
                            resources.getText(R.string.download_status_installed)
                        downloadActionButton.text = resources.getText(R.string.locale_uninstall)
                        downloadActionButton.visibility = View.VISIBLE
                    }
                    InstallationStatus.INSTALLING, InstallationStatus.QUEUED -> {
                        downloadStatus.text =
                            resources.getText(R.string.download_status_downloading)
                        downloadActionButton.text = resources.getText(R.string.cancel_button)
                        downloadActionButton.visibility = View.VISIBLE
                    }
                    else -> { }
                }
            }
        } else {
            // The service default always reads as installed and has no action. INVISIBLE keeps the
            // button's space in the layout.
            downloadStatus.text = resources.getText(R.string.download_status_installed)
            downloadActionButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows a message whose only button, OK, just closes it; uses the platform AlertDialog on the
     * given activity.
     */
    private fun showErrorDialog(activity: Activity, messageId: Int) {
        val alert = AlertDialog.Builder(activity)
        alert.setMessage(messageId)
        alert.setPositiveButton(R.string.ok_button) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        val lockDialog = alert.create()
        lockDialog.show()
    }

    /**
     * Undoes a change whose job stopped being active once the new locale was set. It first removes
     * the new locale's resources, then restores the previous locale. If that throws, it falls back
     * to HWRServiceDefaultLocale. Finally it reads back the locale actually in effect and fresh
     * statuses, and shows them on the UI thread.
     */
    private suspend fun revertLocaleToPrevious(
        chooser: View,
        activity: Activity,
        settings: HWRSettings,
        prevLocale: HWRLocale,
        newLocale: HWRLocale
    ) {
        settings.uninstallLocaleResources(newLocale)
        try {
            settings.setCurrentLocale(prevLocale)
        } catch (e: Exception) {
            settings.setCurrentLocale(HWRServiceDefaultLocale)
        }
        val currentLocale = settings.getCurrentLocale()
        val localeStatus = settings.getInstalledLocales()
        activity.runOnUiThread {
            updateUIWithLocale(
                activity.resources, chooser, currentLocale, localeStatus
            )
        }
    }

    /**
     * Wires one inflated chooser view. The spinner gets its adapter at once, but the listeners are
     * attached only after the first read of locale and statuses, so no handler runs before
     * localeStatus holds real data. localeStatus is a local var shared by every closure here, and
     * it is replaced after each change so later clicks see current statuses.
     */
    fun configureHwrLocaleChooser(
        chooser: View,
        activity: Activity,
        settings: HWRSettings,
        scope: CoroutineScope,
        useWhiteText: Boolean,
    ) {
        val languageSpinner: Spinner = chooser.findViewById(R.id.languages_spinner)
        val downloadActionButton: Button = chooser.findViewById(R.id.download_action_button)

        // Selects only the layout of the closed spinner item; because the adapter is cached, only
        // the first call's choice takes effect.
        val spinnerResource = if (useWhiteText) {
            R.layout.hwr_locale_spinner_item
        } else {
            android.R.layout.simple_spinner_item
        }

        val adapter = populateLanguageAdapter(activity, spinnerResource)
        languageSpinner.adapter = adapter

        // The settings calls run on scope's dispatcher; results reach the views only through
        // runOnUiThread, since views must be touched on the main thread.
        scope.launch {
            val currentLocale = settings.getCurrentLocale()
            Log.d("MMRecognitionEngine", "Current locale is ${currentLocale.name}")
            var localeStatus: List<LocaleStatus> = settings.getInstalledLocales()

            activity.runOnUiThread {
                updateUIWithLocale(
                    activity.resources, chooser, currentLocale, localeStatus
                )

                languageSpinner.onItemSelectedListener = object:
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        (parent.adapter.getItem(pos) as ModelLanguageContainer).languageTag?.let {
                            tag ->
                            Log.i("MMRecognitionEngine", "Selected language: $tag")
                            // A row with a null tag, or a tag matching no HWRLocale name (ignoring
                            // case), does nothing.
                            val localeSelected = HWRLocale.entries.firstOrNull {
                                it.name.equals(tag, true) }

                            localeSelected?.let {
                                // The previous job is captured before it is replaced, so the new
                                // job can cancel it and wait for it. Changes started here and by
                                // Install therefore run one after another.
                                val tJob = configureLocaleJob
                                configureLocaleJob = scope.launch {
                                    tJob?.cancelAndJoin()
                                    val prevLocale = settings.getCurrentLocale()
                                    val localeData = LocaleChangeData(prevLocale, localeSelected)
                                    try {
                                        settings.setCurrentLocale(localeSelected)
                                        // If this job was cancelled while setCurrentLocale ran,
                                        // for example by Cancel or by a newer selection, the new
                                        // locale is undone instead of shown.
                                        if (!isActive) {
                                            revertLocaleToPrevious(
                                                chooser, activity, settings,
                                                localeData.prevLocale, localeData.newLocale
                                            )
                                        } else {
                                            // After setting the current locale, the localeStatus has
                                            // changed, get it again so that updateUIWithLocale picks
                                            // up any recent changes to the update status.
                                            val currLocale = settings.getCurrentLocale()
                                            localeStatus = settings.getInstalledLocales()
                                            activity.runOnUiThread {
                                                updateUIWithLocale(
                                                    activity.resources,
                                                    chooser,
                                                    currLocale,
                                                    localeStatus
                                                )
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // On any failure, the previous locale is restored and
                                        // shown with the statuses read before the attempt,
                                        // followed by a network error message.
                                        settings.setCurrentLocale(localeData.prevLocale)
                                        activity.runOnUiThread {
                                            updateUIWithLocale(
                                                activity.resources,
                                                chooser,
                                                localeData.prevLocale,
                                                localeStatus
                                            )
                                            showErrorDialog(
                                                activity, R.string.check_your_network
                                            )
                                        }
                                    }
                                }
                                // Runs right after the launch, before the job finishes. The views
                                // read downloading with a Cancel button until updateUIWithLocale
                                // replaces them at the end of the job.
                                val downloadStatus: TextView =
                                    chooser.findViewById(R.id.download_status)
                                downloadStatus.text =
                                    activity.resources.getText(R.string.download_status_downloading)
                                downloadActionButton.text =
                                    activity.resources.getText(R.string.cancel_button)
                                downloadActionButton.visibility = View.VISIBLE

                            }

                        }
                    }

                    // Only logs; the current locale stays as it is.
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        Log.i("MMRecognitionEngine", "No language selected")
                    }
                }

                // add function for the install button for locale is clicked;
                downloadActionButton.setOnClickListener {
                    (adapter.getItem(languageSpinner.selectedItemPosition) as ModelLanguageContainer).languageTag?.let{
                            tag ->
                        val localeInstall = HWRLocale.entries.firstOrNull {
                            it.name.equals(tag, true) }

                        // Chooses the action from the selected row's last known status in
                        // localeStatus, not from the locale in effect. The default locale, or a
                        // locale with no status entry, does nothing.
                        localeInstall?.let {installRequest ->
                            // ignore default locale
                            if (installRequest != HWRServiceDefaultLocale) {
                                localeStatus.firstOrNull { it.locale == installRequest.name }?.let {
                                    when (it.installationStatus) {
                                        // Install: the views switch to downloading at once, then
                                        // the locale is made current in a change job. That job
                                        // follows the same cancel, revert and error steps as a
                                        // spinner selection.
                                        InstallationStatus.UNINSTALLED -> {
                                            val downloadStatus: TextView =
                                                chooser.findViewById(R.id.download_status)
                                            downloadStatus.text =
                                                activity.resources.getText(
                                                    R.string.download_status_downloading)
                                            downloadActionButton.text =
                                                activity.resources.getText(R.string.cancel_button)
                                            downloadActionButton.visibility = View.VISIBLE
                                            val tJob = configureLocaleJob
                                            configureLocaleJob = scope.launch {
                                                tJob?.cancelAndJoin()
                                                val prevLocale =
                                                    settings.getCurrentLocale()
                                                val localeData = LocaleChangeData(
                                                    prevLocale,
                                                    installRequest
                                                )
                                                try {
                                                    settings.setCurrentLocale(installRequest)
                                                    if (!isActive) {
                                                        revertLocaleToPrevious(
                                                            chooser, activity, settings,
                                                            localeData.prevLocale,
                                                            localeData.newLocale
                                                        )
                                                    } else {
                                                        val currLocale =
                                                            settings.getCurrentLocale()
                                                        localeStatus =
                                                            settings.getInstalledLocales()
                                                        activity.runOnUiThread {
                                                            updateUIWithLocale(
                                                                activity.resources,
                                                                chooser,
                                                                currLocale,
                                                                localeStatus
                                                            )
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    settings.setCurrentLocale(localeData.prevLocale)
                                                    activity.runOnUiThread {
                                                        updateUIWithLocale(
                                                            activity.resources,
                                                            chooser,
                                                            localeData.prevLocale,
                                                            localeStatus
                                                        )
                                                        showErrorDialog(
                                                            activity,
                                                            R.string.check_your_network
                                                        )
                                                    }
                                                }
                                            }
                                        }

                                        // Uninstall runs outside configureLocaleJob, so it neither
                                        // waits for a running change nor can be stopped by Cancel.
                                        // Afterwards the views show whatever locale is then
                                        // current.
                                        InstallationStatus.INSTALLED -> {
                                            scope.launch {
                                                settings.uninstallLocaleResources(installRequest)
                                                val currLocale = settings.getCurrentLocale()
                                                localeStatus = settings.getInstalledLocales()
                                                activity.runOnUiThread {
                                                    updateUIWithLocale(
                                                        activity.resources,
                                                        chooser,
                                                        currLocale,
                                                        localeStatus
                                                    )
                                                }
                                            }
                                        }

                                        // Cancel cancels the recorded change job and waits for it,
                                        // with isRevertingLocale true until the wait ends. A job
                                        // cancelled after setCurrentLocale returns sees isActive
                                        // false and reverts. A job that has already finished is
                                        // joined at once, and with no job recorded the click does
                                        // nothing.
                                        InstallationStatus.INSTALLING, InstallationStatus.QUEUED -> {
                                            val tJob = configureLocaleJob
                                            if (tJob != null) {
                                                isRevertingLocale = true
                                                scope.launch {
                                                    tJob.cancelAndJoin()
                                                    isRevertingLocale = false
                                                }
                                            }
                                        }

                                        else -> throw NoWhenBranchMatchedException()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the language entry to a preference screen; its dialog shows the same chooser layout
     * that configureHwrLocale inflates.
     */
    fun addHwrPreference(preferenceGroup: PreferenceGroup) {
        val hwrPreference = LocaleDialogPreference(preferenceGroup.context)
        hwrPreference.dialogLayoutResource = R.layout.hwr_locale_chooser
        preferenceGroup.addPreference(hwrPreference)
    }

    /**
     * Opens the language dialog as a DialogPrefFragCompat that receives this LocaleManager. The
     * target fragment is set because PreferenceDialogFragmentCompat finds its preference through
     * it by key. Without a fragment manager, nothing is shown.
     */
    fun showHwrPreferenceDialog(
        activity: Activity,
        settings: HWRSettings,
        hwrScope: CoroutineScope,
        preference: Preference,
        fragment: Fragment,
        useWhiteText: Boolean
        ) {
        val manager: FragmentManager? = fragment.fragmentManager
        manager?.let {
            val dialogFragment =
                DialogPrefFragCompat.Factory.newInstance(
                    preference.key, activity, settings, hwrScope, this, useWhiteText
                )
            dialogFragment.setTargetFragment(fragment, 0)
            dialogFragment.show(it, null)
        }
    }

    /**
     * Shows the chooser in a standalone dialog, outside any preference screen.
     */
    fun configureHwrLocale(
        activity: Activity,
        settings: HWRSettings,
        hwrScope: CoroutineScope,
        useWhiteText: Boolean
    ) {
        val spinnerLayout: View = activity.layoutInflater.inflate(R.layout.hwr_locale_chooser, null)
        configureHwrLocaleChooser(spinnerLayout, activity, settings, hwrScope, useWhiteText)
        val alert = AlertDialog.Builder(activity)
        alert.setView(spinnerLayout)
        alert.setPositiveButton(R.string.ok_button) { dialog: DialogInterface, _: Int ->
            if (!isRevertingLocale) {
                dialog.dismiss()
            }
        }
        val spinnerDialog = alert.create()
        spinnerDialog.show()
        // The listener is replaced after show(), because getButton returns null before then and
        // the builder's listener is followed by a dismiss whatever it checks. While a Cancel is
        // still waiting for its job, OK does nothing.
        spinnerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (!isRevertingLocale) {
                spinnerDialog.dismiss()
            }
        }
    }
}
