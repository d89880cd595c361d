package com.norletor.bindings.magicmarker.internal

import android.content.Context

/**
 * Get the assets folder inside the application's package code file.
 */
fun Context.defaultHWRAssetsFolder() = "zip://$packageCodePath!/assets"
