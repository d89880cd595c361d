@file:JvmName("PageStyleRecordHandleKt")

package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Obtains the identifier of the [PageStyleRecordHandle.background] image property if and only if the
 * brush type is `ImageBrush`.
 */
public val PageStyleRecordHandle.backgroundImageId: UUID?
    get() = (background as? ImageBrush)?.let { UUID.fromString(it.identifier()) }
