package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

/**
 * Sealed, so subclasses stay in this package and when can cover every case.
 */
sealed class RecognizedInkListAction : RecognizedInkActionBase() {
    abstract val pageId: UUID // Visible page's ID
    abstract val records: List<AnnotationRecordHandle> // Annotation that has been recognized
}
