package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.smartgraphictypes.RectD
import java.util.UUID

/**
 * Zoom 1.0 means 100%, so 150% is 1.5; data-class equality means the same record at another zoom
 * differs.
 */
internal data class RecognizedInkActionInkAdded(
    override val pageId: UUID, // Visible page's ID
    override val record: AnnotationRecordHandle, // Annotation that has been added
    val bounds: RectD,
    val zoom: Double, // Page view zoom level (100% is 1.0)
    val appendToTextRecord: Boolean // Use true to append recognized text to the same text annotation
) : RecognizedInkAction()
