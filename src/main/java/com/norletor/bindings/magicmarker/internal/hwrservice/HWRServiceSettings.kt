/*
 * Keeps the current handwriting locale in the "hwr_settings" shared preferences and pushes changes
 * to listeners through a state flow. getCurrentLocale reads the stored value on every call.
 * setCurrentLocale writes the preference first and then updates the flow, so each listener gets
 * the present locale when it subscribes and then later changes.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit

import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

private const val TAG = "HWRServiceSettings"

class HWRServiceSettings(
    context: Context,
    private val scope: CoroutineScope
) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("hwr_settings", Context.MODE_PRIVATE)
    /**
     * Starts at the stored value, so new listeners get the saved locale until
     * setCurrentLocale changes it here.
     */
    private val currentLocale = MutableStateFlow<String?>(getCurrentLocale())

    fun setDefaultLocale() = setCurrentLocale(HWRServiceDefaultLocale.name)

    fun setCurrentLocale(locale: String) {
        // Returns early when nothing changes, so nothing is written and nothing is emitted.
        if (locale == getCurrentLocale()) return
        sharedPreferences.edit { putString("hwr_current_locale", locale)}
        this.currentLocale.value = locale
    }

    /**
     * Gives the default locale's name when nothing has been stored yet.
     */
    fun getCurrentLocale(): String = sharedPreferences.getString("hwr_current_locale", HWRServiceDefaultLocale.name)!!

    fun addCurrentLocaleListener(listener: IHWRCurrentLocaleListener): IHWRListenerHandler {
        // If a listener throws, the error is logged and only that listener stops getting updates;
        // cancel on the returned handler ends collection.
        val job = scope.launch {
            try {
                currentLocale.filterNotNull().collect {
                    listener.onChange(it)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception on listener")
                e.message?.let { Log.e(TAG, it) }
            }
        }
        return object : IHWRListenerHandler.Stub() {
            override fun cancel() {
                job.cancel()
            }

        }
    }



}
