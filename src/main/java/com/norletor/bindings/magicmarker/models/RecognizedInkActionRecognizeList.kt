package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

/**
 * Holds several records at once, so it derives from RecognizedInkListAction, not
 * RecognizedInkAction.
 */
data class RecognizedInkActionRecognizeList(
    override val pageId: UUID, // Visible page's ID
    override val records: List<AnnotationRecordHandle>, // Annotation that has been recognized
    val appendToTextRecord: Boolean
) : RecognizedInkListAction()
