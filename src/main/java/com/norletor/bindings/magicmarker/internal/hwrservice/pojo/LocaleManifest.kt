/*
 * Serializable record that pairs a Compatibility range with a URL string.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice.pojo

import kotlinx.serialization.Serializable

@Serializable
data class LocaleManifest(
    val compatibility: Compatibility,
    val url: String,
)
