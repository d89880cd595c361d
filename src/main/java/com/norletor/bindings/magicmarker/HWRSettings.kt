/*
 * Wraps the callback-based IHWRService in suspending functions that read and change the
 * handwriting recognition locale and its installed text assets, and decides from the device
 * generation and a feature flag whether native recognition is used. Each suspending method passes
 * a one-shot result stub to the service and suspends with suspendCoroutine until that stub's
 * success or failure callback resumes it. An exception thrown while making the service call also
 * resumes it with that exception. Results come back in Bundles whose "locale" and "assets" keys
 * are read after resumption, and failures reach the caller as exceptions.
 */
package com.norletor.bindings.magicmarker

import android.content.Context
import android.os.Bundle
import com.norletor.bindings.iQVersion
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import com.norletor.iq.featureflags.FeatureFlagsManager
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope

private const val TAG = "HWRSettings"

internal class HWRSettings(
    private val context: Context,
    private val scope: CoroutineScope,
    private val baseDir: File,
    internal val hwrService: IHWRService
) {

    /**
     * Returns false on iQ3 devices; on other devices it returns the value of the
     * whiteboard_mlkit_hwr feature flag.
     */
    fun shouldUseNativeHWR(): Boolean {
        return if (iQVersion.isiQ3()) {
            // Native HWR is never used on iQ3
            false
        } else {
            try {
                (FeatureFlagsManager(context)
                    .isFeatureEnabled("whiteboard_mlkit_hwr")
                    .get() as Boolean
                )
            } catch (e: Exception) {
                // Any failure in creating the manager, reading the flag or casting its value to
                // Boolean is treated as the flag being off.
                false
            }
        }
    }

    /**
     * Returns the currently active locale.
     */
    suspend fun getCurrentLocale(): HWRLocale {
        // Suspends until the service answers; onFail and a throwing call both resume with an
        // exception, so the caller sees the error raised from this suspend function.
        val bundle = suspendCoroutine<Bundle> { continuation ->
            try {
                hwrService.getCurrentLocale(object : IHWRBundleResult.Stub() {
                    override fun onResult(result: Bundle) {
                        continuation.resume(result)
                    }

                    override fun onFail(error: String) {
                        continuation.resumeWithException(Exception(error))
                    }
                })
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
        // A bundle without the locale key is treated as an error rather than a default, and the
        // stored name is mapped back through HWRLocale.valueOf.
        val name = bundle.getString("locale") ?: throw Exception("Unable to list text assets. Missing bundle key")
        return HWRLocale.valueOf(name)
    }

    /**
     * Set the active locale.
     * Locales other than the default one get their text assets installed first.
     */
    suspend fun setCurrentLocale(locale: HWRLocale) {
        return suspendCoroutine { continuation ->
            try {
                if (locale == HWRServiceDefaultLocale) {
                    hwrService.setCurrentLocale(locale.name, object : IHWRResult.Stub() {
                        override fun onSuccess() { continuation.resume(Unit) }
                        override fun onFail(error: String) {
                            continuation.resumeWithException(Exception(error))
                        }
                    })
                } else {
                    // For other locales the two service calls are chained: setCurrentLocale is
                    // issued only from inside the install callback, so the locale is not switched
                    // before its assets report back.
                    hwrService.installTextAssets(locale.name, object : IHWRBundleResult.Stub() {
                        override fun onResult(bundle: Bundle?) {
                            // A null result bundle counts as a failed install and ends the chain
                            // without calling setCurrentLocale.
                            if (bundle == null) {
                                continuation.resumeWithException(
                                    Exception("Failed to install assets for locale ${locale.name}")
                                )
                            } else {
                                // The continuation is resumed by this inner callback, so the outer
                                // suspension lasts across both service round trips.
                                hwrService.setCurrentLocale(locale.name, object : IHWRResult.Stub() {
                                    override fun onSuccess() { continuation.resume(Unit) }
                                    override fun onFail(error: String) {
                                        continuation.resumeWithException(Exception(error))
                                    }
                                })
                            }
                        }

                        override fun onFail(errorStr: String?) {
                            continuation.resumeWithException(Exception(errorStr))
                        }
                    })
                }
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }

    /**
     * Retrieves the installed locales.
     */
    suspend fun getInstalledLocales(): List<LocaleStatus> {
        val bundle = suspendCoroutine<Bundle> { continuation ->
            try {
                hwrService.listTextAssets(object : IHWRBundleResult.Stub() {
                    override fun onResult(result: Bundle) {
                        continuation.resume(result)
                    }

                    override fun onFail(error: String) {
                        continuation.resumeWithException(Exception(error))
                    }
                })
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
        // The assets key must hold a parcelable list of LocaleStatus; a missing key ends the call
        // with an exception instead of returning an empty list.
        val localeList = bundle.getParcelableArrayList<LocaleStatus>("assets")
                ?: throw Exception("Unable to list text assets")
        return localeList
    }

    /**
     * Removes the text assets of a locale; for the default locale it returns at once without
     * contacting the service.
     */
    suspend fun uninstallLocaleResources(locale: HWRLocale) {
        // The default locale has no assets to uninstall
        if (locale == HWRServiceDefaultLocale) {
            return
        }
        return suspendCoroutine { continuation ->
            try {
                hwrService.uninstallTextAssets(locale.name, object : IHWRResult.Stub() {
                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }

                    override fun onFail(error: String) {
                        continuation.resumeWithException(Exception(error))
                    }
                })
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }
}
