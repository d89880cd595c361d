package com.norletor.bindings.magicmarker.internal

import android.content.Context
import com.norletor.commonframework.handwritingrecognition.HWRLocale

/**
 * The locale whose text assets ship inside the application package: it is current until another
 * is set, and needs no install.
 */
internal val HWRServiceDefaultLocale = HWRLocale.en_US

/**
 * Get the assets folder inside the application's package code file.
 */
fun Context.defaultHWRAssetsFolder() = "zip://$packageCodePath!/assets"
