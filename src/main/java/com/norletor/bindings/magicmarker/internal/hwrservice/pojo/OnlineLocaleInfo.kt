/*
 * Plain holder of a version string and a URL, not marked Serializable.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice.pojo

data class OnlineLocaleInfo(
    val version: String,
    val url: String,
)
