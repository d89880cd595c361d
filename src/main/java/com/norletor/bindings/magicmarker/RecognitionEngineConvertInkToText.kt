package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.models.InkPropertyData
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Converts ink to text. Known text goes straight to the whiteboard; otherwise nearby ink is
 * gathered into annotationsToDelete before the follow-up runs on hwrScope.
 */
internal suspend fun RecognitionEngine.convertInkToTextInternal(
    text: String?,
    inkToConvert: AnnotationRecordHandle,
    textAnnotationSuggestions: List<String>?,
    annotationsToDelete: MutableList<AnnotationRecordHandle>,
    currentPageId: UUID,
    inkProperties: InkPropertyData
) {
    // If we aren't required to send the ink to HWR, just hand off text to whiteboard
    if (text != null) {
        // Missing suggestions are passed on as an empty list, never null.
        cwbInteraction.applyTextInkRecognition(
            text,
            textAnnotationSuggestions ?: listOf(),
            annotationsToDelete,
            currentPageId,
            inkProperties,
            null
        )

        // Returning here skips both auto-grouping and the follow-up launch.
        return
    }

    // We need to send ink to HWR, so first let's auto-group nearby ink
    val zoom = cwbInteraction.getZoom().toDouble()
    // Find all annotations within a 25-pixel area of the selection
    val recognitionAutogroupArea =
        RecognitionEngine.annotationRecordUtil.getInkBounds(inkToConvert, null).inflate(
            25.0 / zoom,
            25.0 / zoom
        )

    // inflate splits each offset across both sides, so at zoom 2.0 the bounds grow by 12.5 in
    // total, 6.25 per edge. If any lookup yields null, nothing is grouped but the follow-up still
    // runs.
    whiteboard?.let { wb ->
        wb.workspace?.let { workspace ->
            // Ask the workspace for all annotations in the radius
            workspace.getAnnotationsInCanvasRegion(recognitionAutogroupArea)?.get()?.let { annotations ->
                // add each one to our list if its not already there and it is ink
                annotations.annotationIds.forEach { recAnnotationId ->
                    // Don't add inkToConvert twice
                    if(annotationsToDelete.none { annotation ->
                            annotation.id == recAnnotationId
                        }) {
                        wb.document?.let { document ->
                            document.getDocumentGateway(2)
                                ?.getAnnotationRecord(currentPageId, recAnnotationId)
                                ?.let { annotationCallback ->
                                    annotationCallback.get()?.let { annotation ->
                                        if (canConvertInk(annotation)) {
                                            // The caller's list grows in place, and the duplicate
                                            // check reads it, so each id is added at most once.
                                            annotationsToDelete.add(annotation)
                                        }
                                    }
                                }
                        }
                    }
                }
            }
        }
    }
    // finish any work that must be done after suggestions are calculated
    hwrScope.launch {
        // Launched without waiting, so this returns first; the follow-up sees the same mutable
        // list.
        convertInkToTextFollowUp(
            annotationsToDelete,
            inkProperties,
            currentPageId
        )
    }
}
