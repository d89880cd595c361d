/*
 * Reports an added annotation record on a page, with a flag for whether it should be grouped.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal data class RecognizableAnnotationAdded(
    val pageId: UUID,
    val record: AnnotationRecordHandle,
    val shouldBeGrouped: Boolean
) : RecognizableAnnotation()
