/*
 * Matches recognized ink-added actions to one annotation record handle by comparing ids.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

/**
 * Filter for [AnnotationRecordHandle]
 */
private class RecordHandleFilter(
    private val record: AnnotationRecordHandle
) : (RecognizedInkActionInkAdded) -> Boolean {

    /**
     * Compares ids only, so another handle object sharing the id also matches.
     */
    override fun invoke(it: RecognizedInkActionInkAdded) =
        it.record.id == record.id
}
