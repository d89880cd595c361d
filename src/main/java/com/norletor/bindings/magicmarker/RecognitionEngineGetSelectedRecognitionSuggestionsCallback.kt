package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

/**
 * Passes the recognition suggestions on to the callback together with the record they belong to.
 */
internal class RecognitionEngineGetSelectedRecognitionSuggestionsCallback(
    private val callback: (AnnotationRecordHandle?, List<String>?) -> Unit,
    private val record: AnnotationRecordHandle
) : (List<String>?) -> Unit {
    override fun invoke(suggestions: List<String>?) {
        // The suggestions, even when null, are forwarded unchanged beside the record fixed at
        // construction.
        callback(
            record,
            suggestions
        )
    }
}
