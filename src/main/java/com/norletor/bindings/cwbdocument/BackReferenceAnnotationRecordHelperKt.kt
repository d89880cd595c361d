/*
 * Looks up an annotation record's back-reference IDs, keyed by attribute type, through a native
 * call.
 */
@file:JvmName("BackReferenceAnnotationRecordHelperKt")

package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Returns all back references by attribute type.
 */
fun getAllBackReferenceIds(record: AnnotationRecordHandle): Map<String, UUID> {
    // This resolves to the private (Long, Int) native overload below, not to itself.
    return getAllBackReferenceIds(record.handle, record.version.raw)
}

private external fun getAllBackReferenceIds(handle: Long, version: Int): Map<String, UUID>
