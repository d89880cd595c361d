@file:JvmName("PageRecordHandleKt")

package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Obtains the `UUID` of the image if the [PageRecordHandle.background] is a [ImageBrush];
 * `null` otherwise.
 */
public val PageRecordHandle.backgroundImageId: UUID?
    get() = (background as? ImageBrush)?.let { UUID.fromString(it.identifier()) }
