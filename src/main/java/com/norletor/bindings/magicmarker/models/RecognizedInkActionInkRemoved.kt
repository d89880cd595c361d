package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

/**
 * Carries only the page and the deleted record, with no bounds or zoom.
 */
internal data class RecognizedInkActionInkRemoved(
    override val pageId: UUID, // Visible page's ID
    override val record: AnnotationRecordHandle // Annotation that has been deleted
) : RecognizedInkAction()
