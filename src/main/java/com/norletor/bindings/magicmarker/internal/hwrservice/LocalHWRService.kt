/*
 * Serves the handwriting recognition service in-process and answers every call through the
 * caller's result callback rather than a return value. Locale selection goes to
 * HWRServiceSettings. Installing, removing and tracking text assets goes to HWRAssetsInstaller,
 * which is given the same settings object, so uninstalling the current locale resets it to the
 * default. Listing combines three sources for every HWRLocale entry: the installer's recorded
 * versions, its last published status and the sizes of the files on disk.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice

import android.content.Context

import androidx.core.os.bundleOf

import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.dirLength
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.InstallationStatus
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRService

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LocalHWRService (
    context: Context,
    private val scope: CoroutineScope,
    private val baseFolder: File
) : IHWRService.Stub() {


    private val settings = HWRServiceSettings(context, scope)
    private val textAssetsInstaller: HWRAssetsInstaller = HWRAssetsInstaller(context, scope, baseFolder, settings)
    /**
     * Must match the folder the installer unpacks into and measures, because listing reads sizes
     * from conf/ and resources/ under it.
     */
    private val assetsDir = baseFolder.resolve(recognitionAssetsText)
    private val confsDir = assetsDir.resolve("conf")
    private val resourcesDir = assetsDir.resolve("resources")

    override fun getCurrentLocale(resultListener: IHWRBundleResult) {
        // Return current saved locale from settings
        val locale = settings.getCurrentLocale()
        resultListener.onResult(bundleOf("locale" to locale))
    }

    override fun setCurrentLocale(locale: String, resultListener: IHWRResult) {
        // The default locale's assets come from the application package and are never recorded as
        // installed, so only other locales are checked against the installed record.
        if (locale != HWRServiceDefaultLocale.name && textAssetsInstaller.getInstalledAssets()[locale] == null) {
            resultListener.onFail( "Locale assets not installed")
            return
        }
        // Success is reported even when the locale was already current, since the settings then
        // change nothing.
        settings.setCurrentLocale(locale)
        resultListener.onSuccess()
    }

    override fun getLocalTextDataPath(
        locale: String,
        resultListener: IHWRBundleResult
    ) {
        // Null when the locale is neither the default one nor recorded as installed.
        val installedPathAsset = textAssetsInstaller.installedPathAsset(locale)
        if (installedPathAsset == null) {
            resultListener.onFail("Text asset not installed: $locale")
        } else {
            resultListener.onResult(bundleOf("path" to installedPathAsset))
        }
    }

    override fun installTextAssets(locale: String, resultListener: IHWRBundleResult) {
        // install suspends until the installer's queue reaches this request; awaiting inside a
        // coroutine keeps the calling thread free while the download itself runs on the
        // installer's IO worker.
        scope.launch(Dispatchers.Main) {
            try {
                // Returns at once for a locale already recorded, otherwise rethrows any download
                // or unzip failure, which onFail then reports.
                val installFolder = textAssetsInstaller.install(locale)
                // For example, with baseFolder /files/hwr the path is
                // /files/hwr/recognition_assets_text and relativePath is /recognition_assets_text,
                // keeping the leading separator.
                resultListener.onResult(
                    bundleOf(
                        "relativePath" to installFolder.absolutePath.removePrefix(baseFolder.absolutePath),
                        "path" to installFolder,
                    )
                )
            }
            catch (e: Exception) {
                resultListener.onFail(e.message)
            }
        }
    }

    override fun uninstallTextAssets(locale: String, resultListener: IHWRResult) {
        try {
            // Missing files don't throw here, so uninstalling a locale that was never installed
            // still reports success.
            textAssetsInstaller.uninstall(locale)
            resultListener.onSuccess()
        }
        catch (e: Exception) {
            resultListener.onFail(e.message)
        }

    }

    override fun listTextAssets(resultListener: IHWRBundleResult) {
        try {
            val installedAssets = textAssetsInstaller.getInstalledAssets()
            val currentLocale = settings.getCurrentLocale()
            val lastInstallProgressValue = textAssetsInstaller.lastInstallLocaleStatus.value
            val locales = HWRLocale.entries.map { locale ->
                val version = installedAssets[locale.name]
                // A recorded version takes precedence over the last status. Only the single most
                // recent status is kept, so among several queued locales only the latest can show
                // QUEUED or INSTALLING and the rest show UNINSTALLED.
                val currentInstallation = if (version != null) {
                    InstallationStatus.INSTALLED
                } else if (lastInstallProgressValue != null && locale.name == lastInstallProgressValue.locale) {
                    lastInstallProgressValue.installationStatus
                } else {
                    InstallationStatus.UNINSTALLED
                }
                val confFile = confsDir.resolve(locale.name + ".conf")
                val resourceDir = resourcesDir.resolve(locale.name)
                // File.length gives 0 for a missing conf file, so a locale that is not installed
                // still gets an entry.
                val numBytes = confFile.length() + resourceDir.dirLength()
                LocaleStatus(
                    locale = locale.name,
                    version = version,
                    size = numBytes,
                    isCurrent = locale.name == currentLocale,
                    installationStatus = currentInstallation
                )
            }
            resultListener.onResult(
                bundleOf("assets" to locales)
            )
        }
        catch (e: Exception) {
            // Any failure while listing reaches the caller only as onFail with the exception's
            // message.
            resultListener.onFail(e.message)
        }
    }

    override fun addInstallListener(listener: IHWRInstallListener): IHWRListenerHandler {
        // Each listener first receives the most recent non-null status, then later ones, until
        // cancel is called on the handler.
        return textAssetsInstaller.addInstallListener(listener)
    }

    override fun addCurrentLocaleListener(listener: IHWRCurrentLocaleListener): IHWRListenerHandler {
        return settings.addCurrentLocaleListener(listener)
    }


}
