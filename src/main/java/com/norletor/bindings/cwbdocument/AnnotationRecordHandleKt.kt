@file:JvmName("AnnotationRecordHandleKt")

package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Equals 2^53 - 1. Every whole number from Z_INDEX_MIN_V3 to this value converts between the Long
 * and Double z-index forms exactly.
 */
const val Z_INDEX_MAX_V3 = 9007199254740991L
const val Z_INDEX_MIN_V3 = -9007199254740991L

/**
 * The widget ID of this [AnnotationRecordHandle]. Only widget containers have these IDs.
 */
val AnnotationRecordHandle.widgetId: UUID?
    get() {
        // A missing key gives null, but a present value that is not a valid UUID string makes
        // UUID.fromString throw IllegalArgumentException.
        return this.property("widgetId")?.let { UUID.fromString(it) }
    }

/**
 * All referenced ID's of [ImageResource]'s referenced by this annotation, and all its child annotations.
 * @return A [Set] of [UUID]s.
 */
val AnnotationRecordHandle.allImageResourceIds: Set<UUID>
    get() = imageResourceIds + children.map { it.allImageResourceIds }.flatten()
/**
 * All referenced ID's of *supported* [ImageResource]'s referenced by this annotation, and all its child annotations.
 * @return A [Set] of [UUID]s.
 */
val AnnotationRecordHandle.allSupportedImageResourceIds: Set<UUID>
    get() = supportedImageResourceIds + children.map { it.allSupportedImageResourceIds }.flatten()
/**
 * All referenced ID's of [ImageResource]'s referenced by this annotation, if this annotation is supported.
 * @return A [Set] of [UUID]s.
 */
val AnnotationRecordHandle.supportedImageResourceIds: Set<UUID>
    get() = if (isSupported) imageResourceIds else emptySet()

/**
 * Returns whether this record is supported.
 * @return `true` if this record is supported, `false` otherwise.
 */
val AnnotationRecordHandle.isSupported: Boolean
    get() = !isNotSupported


/**
 * Returns whether this record is unsupported.
 * @return `true` if this record is unsupported, `false` otherwise.
 */
val AnnotationRecordHandle.isNotSupported : Boolean get() {
    // Only a value equal to "true", ignoring case, marks the record unsupported. A missing key or
    // any other value counts as supported.
    return this.property("unsupported")?.toBoolean() == true
}
