package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

/**
 * The record field is only the last annotation, while inkAnnotations holds every stroke;
 * deleteLastTextRecord may be null.
 */
internal data class RecognizedInkActionGestureInsertText(
    override val pageId: UUID, // Visible page's ID
    override val record: AnnotationRecordHandle, // The last annotation recognized
    val inkAnnotations: List<AnnotationRecordHandle>, // All ink strokes recognized
    val inkGestureRecognitionData: InkGestureRecognitionData, // Additional information about the recognized element
    val recognizedText: String, // Recognized text
    val deleteLastTextRecord: TextRecordId?

) : RecognizedInkAction()
