package com.norletor.bindings.magicmarker.internal.hwrservice

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.norletor.bindings.iQVersion
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.bindings.magicmarker.internal.defaultHWRAssetsFolder
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.Compatibility
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.LocaleManifest
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.OnlineLocaleInfo
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.Version
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.dirLength
import com.norletor.bindings.whiteboard.settings.iQAdvancedSettingsProvider
import com.norletor.commonframework.handwritingrecognition.InstallationStatus
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Version of these installer settings, separate from the bundled recognition asset version below.
 */
internal val currentVersion = Version(1, 0, 0, 4)
private val currentMyscriptAssetVersion = Version(
    1, 4, 1
)

private const val TAG = "HWRAssetsInstaller"

/**
 * Folder name under the base folder; LocalHWRService resolves its conf and resources directories
 * inside it.
 */
internal const val recognitionAssetsText = "recognition_assets_text"
private const val installedAssetsKey = "installed_assets"
private const val currentPlatform = "iq"
private const val onlineLocalesManifestUrlProd =
    "https://downloads.vendor.example/software/cocoapods/sources/myscript-iink/$currentPlatform"
private const val manifest_prod = "resources_manifest.json"
private const val manifest_prod_iq4 = "resources_manifest_iq4.json"
/**
 * Advanced setting that replaces the download folder of the manifests, for example to point the
 * installer at a server on this machine.
 */
private const val onlineLocalesManifestUrlSetting = "handwriting_assets_url"

/**
 * Installs the text recognition assets of a locale, one locale at a time in request order.
 *
 * The manifest (a list of [LocaleManifest]s) names, for each range of recognition asset versions
 * and platforms, the locale list to use. That list is a JSON object giving each locale's
 * [OnlineLocaleInfo]: its version and the zip holding conf/<locale>.conf and
 * resources/<locale>/. Relative urls are resolved against the file that names them. The zip
 * unpacks into [recognitionAssetsText], and the installed locales and their versions are kept
 * under [installedAssetsKey] in the HWR settings.
 */
internal class HWRAssetsInstaller(
    private val context: Context,
    private val scope: CoroutineScope,
    baseFolder: File,
    private val settings: HWRServiceSettings,
) {
    private val preferences = context.getSharedPreferences("hwr_settings", Context.MODE_PRIVATE)
    private val assetsFolder = baseFolder.resolve(recognitionAssetsText)
    private val requests = Channel<InstallRequest>(Channel.UNLIMITED)
    private val _lastInstallLocaleStatus = MutableStateFlow<LocaleStatus?>(null)

    /**
     * Status of the locale most recently queued, installed, failed (UNINSTALLED) or uninstalled.
     */
    val lastInstallLocaleStatus: StateFlow<LocaleStatus?> = _lastInstallLocaleStatus

    init {
        scope.launch(Dispatchers.IO) {
            for (request in requests) {
                publish(request.locale, InstallationStatus.INSTALLING)
                try {
                    val version = download(request.locale)
                    recordInstalled(request.locale, version)
                    publish(request.locale, InstallationStatus.INSTALLED)
                    request.complete.complete(assetsFolder)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to install text assets for ${request.locale}", e)
                    publish(request.locale, InstallationStatus.UNINSTALLED)
                    request.complete.completeExceptionally(e)
                }
            }
        }
    }

    /**
     * Installed locales and their asset versions.
     */
    @Synchronized
    fun getInstalledAssets(): Map<String, String> {
        val installed = JSONObject(preferences.getString(installedAssetsKey, null) ?: "{}")
        return installed.keys().asSequence().associateWith { installed.getString(it) }
    }

    /**
     * The folder whose conf/ holds the locale's configuration: inside the application package for
     * the default locale, the installed assets folder for an installed one, else null.
     */
    fun installedPathAsset(locale: String): String? = when {
        locale == HWRServiceDefaultLocale.name -> context.defaultHWRAssetsFolder()
        getInstalledAssets().containsKey(locale) -> assetsFolder.absolutePath
        else -> null
    }

    /**
     * Returns the installed assets folder once the locale is installed; an installed locale is
     * not downloaded again. Throws when the download or unpacking fails.
     */
    suspend fun install(locale: String): File {
        if (getInstalledAssets().containsKey(locale)) {
            return assetsFolder
        }
        val request = InstallRequest(locale, CompletableDeferred())
        publish(locale, InstallationStatus.QUEUED)
        requests.send(request)
        return request.complete.await()
    }

    /**
     * Removes the locale's assets. The default locale becomes current if this one was.
     */
    fun uninstall(locale: String) {
        assetsFolder.resolve("conf/$locale.conf").delete()
        assetsFolder.resolve("resources/$locale").deleteRecursively()
        recordInstalled(locale, null)
        if (_lastInstallLocaleStatus.value?.locale == locale) {
            publish(locale, InstallationStatus.UNINSTALLED)
        }
        if (settings.getCurrentLocale() == locale) {
            settings.setDefaultLocale()
        }
    }

    fun addInstallListener(listener: IHWRInstallListener): IHWRListenerHandler {
        val job = scope.launch {
            try {
                lastInstallLocaleStatus.filterNotNull().collect {
                    listener.onStatusChanged(it)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception on install listener")
                e.message?.let { Log.e(TAG, it) }
            }
        }
        return object : IHWRListenerHandler.Stub() {
            override fun cancel() {
                job.cancel()
            }
        }
    }

    /**
     * Downloads and unpacks the locale's assets and returns their version.
     */
    private fun download(locale: String): String {
        val manifestFolder = iQAdvancedSettingsProvider(context)
            .getStringSetting(onlineLocalesManifestUrlSetting, onlineLocalesManifestUrlProd)
        val manifestUrl = URL("$manifestFolder/${if (iQVersion.isIQ4()) manifest_prod_iq4 else manifest_prod}")
        val manifest = Json.decodeFromString<List<LocaleManifest>>(manifestUrl.readText())
            .firstOrNull { it.compatibility.isCompatible() }
            ?: throw Exception("No recognition assets for version $currentMyscriptAssetVersion")
        val localesUrl = URL(manifestUrl, manifest.url)
        val entry = JSONObject(localesUrl.readText()).optJSONObject(locale)
            ?: throw Exception("No recognition assets for $locale")
        val info = OnlineLocaleInfo(entry.getString("version"), entry.getString("url"))
        Log.d(TAG, "Installing $locale ${info.version} from ${info.url}")
        ZipInputStream(URL(localesUrl, info.url).openStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { zipEntry ->
                val file = assetsFolder.resolve(zipEntry.name)
                val root = assetsFolder.canonicalPath
                if (file.canonicalPath != root && !file.canonicalPath.startsWith(root + File.separator)) {
                    throw Exception("Entry outside assets folder: ${zipEntry.name}")
                }
                if (zipEntry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { zip.copyTo(it) }
                }
            }
        }
        return info.version
    }

    private fun Compatibility.isCompatible(): Boolean =
        currentPlatform in platforms && currentMyscriptAssetVersion in minVersion..maxVersion

    @Synchronized
    private fun recordInstalled(locale: String, version: String?) {
        val installed = JSONObject(getInstalledAssets())
        if (version == null) installed.remove(locale) else installed.put(locale, version)
        preferences.edit { putString(installedAssetsKey, installed.toString()) }
    }

    private fun publish(locale: String, status: InstallationStatus) {
        _lastInstallLocaleStatus.value = LocaleStatus(
            locale = locale,
            version = getInstalledAssets()[locale],
            size = assetsFolder.resolve("conf/$locale.conf").length() +
                assetsFolder.resolve("resources/$locale").dirLength(),
            isCurrent = settings.getCurrentLocale() == locale,
            installationStatus = status,
        )
    }
}
