/*
 * Matches recognized ink-added actions against one added annotation by record id.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

/**
 * Filter for added annotation
 */
private class AddedAnnotationFilter(
    private val annotation: RecognizableAnnotation
) : (RecognizedInkActionInkAdded) -> Boolean {

    /**
     * The annotation must be a RecognizableAnnotationAdded; any other subtype makes the cast throw
     * ClassCastException on each call.
     */
    override fun invoke(it: RecognizedInkActionInkAdded) =
        it.record.id == (annotation as RecognizableAnnotationAdded).record.id
}
