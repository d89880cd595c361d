/*
 * Holds platform names and min and max version strings from serialized data, and parses both
 * strings into Version values when each instance is built.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice.pojo

import kotlinx.serialization.Serializable

@Serializable
data class Compatibility(
    val platforms: List<String>,
    val min: String,
    val max: String,
) {
    // Unparseable version strings fall back to 0.0
    val minVersion: Version = parseVersion(min) ?: Version(0, 0)
    val maxVersion: Version = parseVersion(max) ?: Version(0, 0)
}
