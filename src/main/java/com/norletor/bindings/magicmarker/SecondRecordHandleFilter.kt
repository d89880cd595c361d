package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded

/**
 * Filter for [AnnotationRecordHandle]
 * @property record The record handle to check against
 */
private class SecondRecordHandleFilter(
    private val record: AnnotationRecordHandle
) : (RecognizedInkActionInkAdded) -> Boolean {

    /**
     * Equality is by id alone, not handle identity, so any entry with the same record id passes.
     */
    override fun invoke(it: RecognizedInkActionInkAdded) =
        it.record.id == record.id
}
