package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.whiteboard.IWhiteboard

/**
 * Reports suggestions for the first selected annotation only. If the selection or the page id is
 * null, the callback is never invoked.
 */
internal suspend fun RecognitionEngine.getSelectedRecognitionSuggestionsInternal(
    wb: IWhiteboard,
    callback: (AnnotationRecordHandle?, List<String>?) -> Unit
) {
    // Get the selected annotations
    wb.workspace.selectedAnnotations.get()?.let { selectedAnnotations ->
        // Get the current page ID
        wb.workspace.currentPageId.get()?.let { currentPageId ->
            val annotationIds = selectedAnnotations.annotationIds
            // Confirm there is at least one annotation
            if (annotationIds.isEmpty()) {
                // An empty selection still answers the caller, with null for both record and
                // suggestions.
                callback(null, null)
                return
            }
            // Retrieve the first annotation
            wb.document
                .getDocumentGateway(2)
                .getAnnotationRecord(currentPageId, annotationIds.first())
                ?.let { annotationRecord ->
                    val annotation = annotationRecord.get()!!
                    // Get the text suggestions for the annotation
                    val textAnnotationSuggestions = getTextAnnotationSuggestions(annotation)
                    // If the suggestions are not empty, return them. otherwise query the HWR service
                    if (textAnnotationSuggestions.isNotEmpty()) {
                        // Stored suggestions win; the HWR service is queried only when they are
                        // empty.
                        callback(annotation, textAnnotationSuggestions)
                    } else {
                        // The wrapper carries the annotation so the caller receives it alongside
                        // the service result.
                        getRecognitionSuggestions(
                            currentPageId,
                            listOf(annotation),
                            RecognitionEngineGetSelectedRecognitionSuggestionsCallback(
                                callback,
                                annotation
                            )
                        )
                    }
                } ?: callback(null, null)
            // No annotation record, just pass null, null to callback
        }
    }
}
