/*
 * Matches recognized ink-added actions to a removed annotation by comparing each action's record
 * id with the removed annotation id.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

/**
 * Filter for removed annotation
 */
private class RemovedAnnotationFilter(
    private val annotation: RecognizableAnnotation
) : (RecognizedInkActionInkAdded) -> Boolean {

    /**
     * The annotation must be a RecognizableAnnotationRemoved, else the cast throws
     * ClassCastException on each call.
     */
    override fun invoke(it: RecognizedInkActionInkAdded) =
        it.record.id == (annotation as RecognizableAnnotationRemoved).annotationId
}
