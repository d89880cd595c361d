/*
 * Routes one recognizable-annotation event per call through the recognition engine and emits
 * either the event itself or actions built from it into the flow collector. State that must carry
 * over between events lives in caller-owned Ref.ObjectRef holders, so the same holders must be
 * passed on every call. Added and updated annotations are first announced with a suspend action
 * and then checked for text mode and a gesture. Delete and insert-space gestures drop the stroke
 * from the pending list and are followed by a resume action. An insert-text gesture runs
 * handwriting recognition over the pending strokes and either emits the insert-text action or
 * parks it in modifierData. Every emit uses an unchecked cast to T.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.enums.InkGestureType
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationHWRPenInUse
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkAction
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureDelete
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertSpace
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertText
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.magicmarker.models.RecognizedInkActionResume
import com.norletor.bindings.magicmarker.models.RecognizedInkActionSuspend
import com.norletor.bindings.magicmarker.models.TextRecordId
import com.norletor.bindings.smartgraphictypes.RectD

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * Processes annotation events from a flow for ink-based gesture and text recognition workflows.
 *
 * This function handles:
 * - Ink recognition for hand-writing input.
 * - Gesture detection and processing (delete, insert space and insert text gestures)
 * - Converting ink annotation records into text recognition data
 * - Managing state between ink recognition and text recognition operations
 *
 * @param T The type of data being collected from the flow, which can include various annotation
 *          types and recognized actions.
 * @param inkToTextAnnotations Reference to the list of ink stroke annotations that are pending
 *                           conversion to text via HWR (Handwriting Recognition).
 * @param engine Reference to the HWR Magic Marker engine used for performing ink recognition.
 * @param modifier Reference to a pending modifier.
 * @param lastTextRecordId Reference to last processed text record.
 * @param concatenatedText Reference to concatenated text.
 * @param lastProcessedWordRect Reference word's rect.
 * @param modifierData Reference to action which is modifier.
 * @param annotation The incoming annotation event from the flow.
 */

internal suspend fun <T> FlowCollector<T>.collectInkRecognition(
    inkToTextAnnotations: Ref.ObjectRef<ArrayList<RecognizedInkActionInkAdded>?>,
    engine: RecognitionEngine,
    modifier: Ref.ObjectRef<InkGestureModifier?>,
    lastTextRecordId: Ref.ObjectRef<TextRecordId?>,
    concatenatedText: Ref.ObjectRef<String?>,
    lastProcessedWordRect: Ref.ObjectRef<RectD?>,
    modifierData: Ref.ObjectRef<RecognizedInkAction>,
    annotation: RecognizableAnnotation
) {
    // When the holder is null, a new empty list is used and is not written back to the holder, so
    // changes made to it last only for this call.
    val annotationList = inkToTextAnnotations.element ?: arrayListOf()
    when (annotation) {
        is RecognizableAnnotationRemoved -> {
            emit(annotation as T)
        }

        is RecognizableAnnotationClear -> {
            // Clear drops the whole pending ink list before passing the event on, so the next call
            // starts from an empty list.
            inkToTextAnnotations.element = null
            emit(annotation as T)
        }

        is RecognizableAnnotationHWRPenInUse -> {
            emit(annotation as T)
        }

        is RecognizableAnnotationAdded,
        is RecognizableAnnotationUpdated -> {
            // Suspend is emitted before any engine work. Only the delete and insert-space branches
            // below emit a matching resume; the other paths return without one.
            emit(RecognizedInkActionSuspend as T)
            // Both subtypes carry pageId and record, but the subject is typed as the base class,
            // so the else branch casts explicitly to reach them.
            val (pageId, record) = if (annotation is RecognizableAnnotationAdded) {
                annotation.pageId to annotation.record
            } else {
                annotation as RecognizableAnnotationUpdated
                annotation.pageId to annotation.record
            }

            val handler = engine.cwbInteraction
            // The record's ink recognition property is cleared for every added or updated
            // annotation, even when a later check exits early.
            handler.clearInkRecognitionProperty(record.id, pageId)
            // Outside TEXT recognition mode, no gesture detection runs and the annotation is
            // passed through as is.
            if (engine.currentRecognitionType() != InkRecognitionType.TEXT) {
                emit(annotation as T)
                return
            }
            // The engine's gesture-data lookup is handed to the interaction handler as a callback
            // rather than called here directly.
            val gestureRecognitionData =
                handler.performInkGestureRecognition(pageId, record) { engine.inkGestureRecognitionData(it) }
            // No gesture recognized: pass the annotation through unchanged
            if (gestureRecognitionData == null) {
                emit(annotation as T)
                return
            }
            gestureRecognitionData.let { data ->
                when (data.type) {
                    InkGestureType.DELETE -> {
                        // Removal matches on record id. If the list came from the empty fallback,
                        // nothing in the holder changes.
                        annotationList.removeIf { it.record.id == record.id }
                        emit(RecognizedInkActionGestureDelete(pageId, record, data) as T)
                        emit(RecognizedInkActionResume(pageId, record) as T)
                    }

                    InkGestureType.INSERT_SPACE -> {
                        annotationList.removeIf { it.record.id == record.id }
                        emit(RecognizedInkActionGestureInsertSpace(pageId, record, data) as T)
                        emit(RecognizedInkActionResume(pageId, record) as T)
                    }

                    InkGestureType.INSERT_TEXT -> {
                        // While an INSERT modifier is pending, a further insert-text gesture is
                        // passed through unchanged and no recognition runs.
                        if (modifier.element == InkGestureModifier.INSERT) {
                            emit(annotation as T)
                            return
                        }
                        // The append flag comes from the first pending stroke that is not the
                        // gesture itself. For [gesture g, ink a with appendToTextRecord true], it
                        // is true; for an empty list or a gesture-only list, it is false.
                        val addAppendInkGesture =
                            annotationList.firstOrNull { it.record.id != data.gestureAnnotation }?.appendToTextRecord
                                ?: false
                        // The same record snapshot feeds both flatten and the inkRecords field of
                        // the resulting action.
                        val annotationRecords = annotationList.map { it.record }
                        var textRecordId: TextRecordId? = null
                        var concatenatedTextHwr = ""
                        val hwrViewSize = engine.hwrViewSize()
                        // The pending records and the gesture's annotation id go to flatten, and
                        // its result is what gets recognized.
                        val recordsToRecognize = engine.flatten(
                            annotationRecords,
                            data.gestureAnnotation
                        )
                        val inkData = engine.performInkRecognition(
                            recordsToRecognize,
                            hwrViewSize.width().toInt(),
                            hwrViewSize.height().toInt()
                        )
                        // If either recognition step yields null, hwrText stays null. The action
                        // then carries an empty text and a null textRecordId, and the carried
                        // state is kept.
                        val inkRecognitionData = inkData?.let { engine.getRecognizedTextData(it) }
                        val hwrText = inkRecognitionData?.text
                        if (hwrText != null) {
                            if (addAppendInkGesture) {
                                textRecordId = lastTextRecordId.element
                                // Appending joins the stored text and the new result with one
                                // space, so "abc" plus "def" gives "abc def". The text is attached
                                // to the last stored text record.
                                concatenatedTextHwr = "${concatenatedText.element} $hwrText"
                            } else {
                                concatenatedTextHwr = hwrText
                            }
                            // After a successful recognition, all carried state is reset: the
                            // stored text becomes an empty string rather than null, the rect and
                            // record id are nulled, and the pending list is dropped.
                            concatenatedText.element = ""
                            lastProcessedWordRect.element = null
                            lastTextRecordId.element = null
                            inkToTextAnnotations.element = null
                        }
                        // annotationList still holds the list captured at the start, even after
                        // the holder was reset above. If the gesture is the only pending stroke,
                        // the action is parked with the INSERT modifier and the raw annotation is
                        // emitted; otherwise the insert-text action is emitted at once.
                        if (annotationList.size == 1 &&
                            annotationList.first().record.id == data.gestureAnnotation
                        ) {
                            modifier.element = InkGestureModifier.INSERT
                            modifierData.element = RecognizedInkActionGestureInsertText(
                                pageId = pageId,
                                record = record,
                                inkRecords =  annotationRecords,
                                gesture = data,
                                text = concatenatedTextHwr,
                                textRecordId = textRecordId
                            )
                            emit(annotation as T)
                        } else {
                            emit(RecognizedInkActionGestureInsertText(pageId = pageId,
                                record = record,
                                inkRecords = annotationRecords,
                                gesture = data,
                                text = concatenatedTextHwr,
                                textRecordId = textRecordId) as T
                            )
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}
