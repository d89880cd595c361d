/*
 * Identifies a text record by its page ID plus record ID; equality compares both values.
 */
package com.norletor.bindings.magicmarker.models

import java.util.UUID

data class TextRecordId(
    val pageId: UUID,
    val recordId: UUID
)
