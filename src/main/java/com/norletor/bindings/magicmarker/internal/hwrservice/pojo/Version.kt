package com.norletor.bindings.magicmarker.internal.hwrservice.pojo

import kotlinx.serialization.Serializable

/**
 * A dotted version number of two to four parts. Parts left out count as 0, so 1.4 equals 1.4.0.0.
 */
@Serializable
data class Version(
    val major: Int,
    val minor: Int,
    val patch: Int = 0,
    val build: Int = 0,
) : Comparable<Version> {
    override fun compareTo(other: Version): Int =
        compareValuesBy(this, other, Version::major, Version::minor, Version::patch, Version::build)
}

/**
 * Reads "major.minor[.patch[.build]]". Anything else, such as "1" or "1.x", gives null.
 */
fun parseVersion(version: String): Version? {
    val parts = version.split('.').map { it.toIntOrNull() ?: return null }
    if (parts.size !in 2..4) {
        return null
    }
    return Version(parts[0], parts[1], parts.getOrElse(2) { 0 }, parts.getOrElse(3) { 0 })
}
