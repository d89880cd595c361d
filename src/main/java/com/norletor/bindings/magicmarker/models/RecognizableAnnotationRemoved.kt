/*
 * Reports a removed annotation by page ID and annotation ID only, without its record.
 */
package com.norletor.bindings.magicmarker.models

import java.util.UUID

internal data class RecognizableAnnotationRemoved(
    val pageId: UUID,
    val annotationId: UUID
) : RecognizableAnnotation()
