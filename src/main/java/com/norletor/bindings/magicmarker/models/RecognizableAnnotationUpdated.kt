/*
 * Reports an updated annotation record together with the ID of the page it belongs to.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal data class RecognizableAnnotationUpdated(
    val pageId: UUID,
    val record: AnnotationRecordHandle
) : RecognizableAnnotation()
