/*
 * Module-internal data record holding a page id, record handles, ink properties, recognized text,
 * alternative suggestion strings and an append flag.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal data class RecognizedInkActionConvertInkToText(
    override val pageId: UUID,
    override val records: List<AnnotationRecordHandle>,
    val inkProperties: InkPropertyData,
    val text: String,
    val suggestions: List<String>,
    val appendToLastTextRecord: Boolean
) : RecognizedInkListAction()
