/*
 * Data-only action pairing a visible page's ID with one annotation record; two instances are equal
 * when both fields match.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal data class RecognizedInkActionResume(
    override val pageId: UUID, // Visible page's ID
    override val record: AnnotationRecordHandle
) : RecognizedInkAction()
