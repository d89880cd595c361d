/*
 * Holds the locale before and after one change, for reverting.
 */
package com.norletor.bindings.magicmarker.ui

import com.norletor.commonframework.handwritingrecognition.HWRLocale

internal data class LocaleChangeData(
        val prevLocale: HWRLocale,
        val newLocale: HWRLocale)
