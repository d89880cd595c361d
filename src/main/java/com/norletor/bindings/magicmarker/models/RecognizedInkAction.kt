/*
 * Sealed action type that makes every subclass supply a page ID and an annotation record.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal sealed class RecognizedInkAction: RecognizedInkActionBase() {
    abstract val pageId: UUID
    abstract val record: AnnotationRecordHandle
}
