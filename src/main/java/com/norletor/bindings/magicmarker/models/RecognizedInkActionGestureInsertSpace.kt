/*
 * Module-internal data record for a single annotation record handle, with its page id and gesture
 * recognition data, extending RecognizedInkAction.
 */
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import java.util.UUID

internal data class RecognizedInkActionGestureInsertSpace(override val pageId: UUID,
                                                 override val record: AnnotationRecordHandle,
                                                 val inkGestureRecognitionData: InkGestureRecognitionData ) : RecognizedInkAction()
