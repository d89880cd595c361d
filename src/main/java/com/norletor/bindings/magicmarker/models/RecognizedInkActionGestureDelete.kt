/*
 * Module-internal data record for one annotation record handle, unlike the list-based actions,
 * with its page id and gesture recognition data.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal data class RecognizedInkActionGestureDelete(override val pageId: UUID,
                                            override val record: AnnotationRecordHandle,
                                            val inkGestureRecognitionData: InkGestureRecognitionData) : RecognizedInkAction()
