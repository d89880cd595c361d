/*
 * Callback contract for handwriting annotations added to or removed from a page, keyed by page
 * UUID.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

interface HandwritingAnnotationListener {
    fun onAnnotationAdded(pageId:UUID, annotation:AnnotationRecordHandle)
    fun onAnnotationRemoved(pageId:UUID, annotationId:UUID)
}
