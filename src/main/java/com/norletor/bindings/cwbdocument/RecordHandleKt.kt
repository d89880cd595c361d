@file:JvmName("RecordHandleKt")

package com.norletor.bindings.cwbdocument

/**
 * Throws an exception if the record handle version is `RecordVersion.V1`.
 */
public fun RecordHandle.throwIfV1Record(name: String) {
    throwIfV1Record(version, name)
}

/**
 * Throws an exception if the record handle version is not `RecordVersion.V1`.
 */
public fun RecordHandle.throwIfNotV1Record(name: String) {
    throwIfNotV1Record(version, name)
}

/**
 * Throws an exception if the record handle version is not `RecordVersion.V3`.
 */
public fun RecordHandle.throwIfNotV3Record(name: String) {
    throwIfNotV3Record(version, name)
}

/**
 * Throws an exception if the native handle has been released (for example via [RecordHandle.destroy]).
 */
public fun RecordHandle.throwIfReleased() {
    // Zero is the released marker set by release. The check throws IllegalStateException.
    check(handle != 0L) { "Record handle has been released." }
}

/**
 * These take the version directly, so they work without a handle. The name starts the message, for
 * example "title is not supported by V1 records."
 */
internal fun throwIfV1Record(version: RecordVersion, name: String) {
    if (version == RecordVersion.V1) throw UnsupportedOperationException("$name is not supported by V1 records.")
}

internal fun throwIfNotV1Record(version: RecordVersion, name: String) {
    if (version != RecordVersion.V1) throw UnsupportedOperationException("$name is only supported by V1 records.")
}

/**
 * Only V3 passes. V1 and every other version throw UnsupportedOperationException.
 */
internal fun throwIfNotV3Record(version: RecordVersion, name: String) {
    if (version != RecordVersion.V3) throw UnsupportedOperationException("$name is only supported by V3 records.")
}
