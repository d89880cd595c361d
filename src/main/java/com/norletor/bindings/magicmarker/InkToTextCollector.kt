/*
 * Batches handwritten ink into recognize-list requests for text conversion, handling one incoming
 * action per call. The caller owns the pending ink list and the last word rectangle, held in Ref
 * holders that persist across calls; this function reads, drains and refills the list and resets
 * the rectangle. Each call either drops the action, forwards it, or waits and flushes the queued
 * ink as one RecognizedInkActionRecognizeList.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationHWRPenInUse
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureDelete
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertSpace
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertText
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkRemoved
import com.norletor.bindings.magicmarker.models.RecognizedInkActionRecognizeList
import com.norletor.bindings.magicmarker.models.RecognizedInkActionResume
import com.norletor.bindings.magicmarker.models.RecognizedInkActionSuspend
import com.norletor.bindings.smartgraphictypes.RectD
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transforms one incoming ink action for ink-to-text recognition.
 *
 * - [RecognizedInkActionSuspend] and [RecognizableAnnotationHWRPenInUse] are dropped.
 * - [RecognizableAnnotationClear] / [RecognizedInkActionGestureInsertText] are re-emitted immediately.
 * - Delete and insert-space gestures are re-emitted, then processing continues.
 * - An ungrouped [RecognizableAnnotationAdded] flushes the pending ink annotations as a
 *   [RecognizedInkActionRecognizeList]; the remaining annotations are queued again, marked by
 *   whether they should be appended to the text record.
 * - Pending ink annotations are batched after the HWR text delay and emitted as a single
 *   [RecognizedInkActionRecognizeList], followed by a 1-second delay.
 */
internal suspend fun FlowCollector<Any>.collectInkToText(
    action: Any,
    engine: RecognitionEngine,
    inkToTextAnnotations: Ref.ObjectRef<ArrayList<RecognizedInkActionInkAdded>?>,
    lastProcessedWordRect: Ref.ObjectRef<RectD?>
) {
    // These return before any emit or delay, so queued ink stays pending for a later call.
    if (action is RecognizedInkActionSuspend) {
        return
    }
    if (action is RecognizableAnnotationHWRPenInUse) {
        return
    }

    // Returning here means there is no wait, and the pending ink is not drained on this call.
    if (action is RecognizableAnnotationClear || action is RecognizedInkActionGestureInsertText) {
        emit(action)
        return
    }

    // There is no return, so these still reach the drain and the 1-second pause below, but they
    // are not among the types that trigger the HWR delay.
    if (action is RecognizedInkActionGestureDelete || action is RecognizedInkActionGestureInsertSpace) {
        emit(action)
    }

    if (action is RecognizableAnnotationAdded && !action.shouldBeGrouped) {
        // The holder must be non-null on this path, otherwise the `!!` throws.
        val pendingAnnotations = inkToTextAnnotations.element!!
        var tempWordRect = RectD()
        val continuingGroup = mutableListOf<AnnotationRecordHandle>()
        val splittingGroup = mutableListOf<RecognizedInkActionInkAdded>()
        var recognizableGroupRange = false
        // Partitions the queue. For example, with pending A(append=false), B(append=true) and
        // C(append=false), all with ids other than the action's, A and B are continued with flag
        // false and rect A∪B, while C is split off. Entries sharing the action's record id are
        // always split off.
        pendingAnnotations.forEach {
            when {
                it.record.id == action.record.id -> splittingGroup.add(it)
                continuingGroup.isEmpty() -> {
                    continuingGroup += it.record
                    recognizableGroupRange = it.appendToTextRecord
                    tempWordRect = it.bounds
                }
                it.appendToTextRecord -> {
                    continuingGroup += it.record
                    tempWordRect.union(it.bounds)
                }
                else -> splittingGroup.add(it)
            }
        }
        pendingAnnotations.clear()
        // This emits even when continuingGroup is empty, such as when every pending entry shares
        // the action's record id.
        emit(RecognizedInkActionRecognizeList(action.pageId, continuingGroup, recognizableGroupRange))
        if (splittingGroup.isEmpty()) {
            // Returning here skips the HWR delay, the drain and the 1-second pause.
            return
        }
        // Re-queue the split-off ink; the first one only joins the text record if it touches the flushed word
        splittingGroup.forEach {
            var intersects = false
            if (pendingAnnotations.isEmpty()) {
                val inkBounds = RecognitionEngine.annotationRecordUtil.getInkBounds(
                    it.record,
                    engine.whiteboard?.workspace?.workspaceCoordinateMapper
                )
                // Both rectangles are inflated with the same zoom, the split entry's, before the
                // overlap test.
                val splittingGroupWordRect = engine.inflateForIntersection(inkBounds, it.zoom)
                if (splittingGroupWordRect.intersect(engine.inflateForIntersection(tempWordRect, it.zoom))) {
                    intersects = true
                }
            } else {
                intersects = true
            }
            // The new entry copies the page, record, bounds and zoom, and replaces only the append
            // flag.
            pendingAnnotations.add(
                RecognizedInkActionInkAdded(
                    it.pageId, it.record, it.bounds, it.zoom, intersects
                )
            )
        }
    }

    if (action is RecognizedInkActionInkAdded ||
        action is RecognizableAnnotationUpdated ||
        action is RecognizableAnnotationAdded ||
        action is RecognizableAnnotationRemoved ||
        action is RecognizedInkActionInkRemoved ||
        action is RecognizedInkActionResume
    ) {
        // Shape recognition skips this wait, and so does any action type not listed above.
        if (engine.currentRecognitionType() != InkRecognitionType.SHAPE) {
            delay(engine.hwrTextDelay)
        }
    }
    // The rectangle is cleared on every call that reaches this point, whether or not anything is
    // drained.
    lastProcessedWordRect.element = null
    val recognizedInkForTextConversion = mutableListOf<AnnotationRecordHandle>()
    lateinit var pageId: UUID
    var appendToTextRecord = false
    // A null holder counts as empty, so the loop does not run. Entries are removed from the front,
    // which keeps the queue order.
    while (inkToTextAnnotations.element.isNullOrEmpty().not()) {
        val inkAdded = inkToTextAnnotations.element!!.removeAt(0)
        // The first entry sets the page and the flag for the whole batch. For example, X on page
        // P1 with append=true followed by Y on P2 with append=false emits one list of both records
        // for P1 with append=true.
        if (recognizedInkForTextConversion.isNullOrEmpty()) {
            pageId = inkAdded.pageId
            appendToTextRecord = inkAdded.appendToTextRecord
        }
        recognizedInkForTextConversion += inkAdded.record
    }
    // pageId is only read here when at least one entry was drained, which guarantees that the
    // lateinit value was assigned.
    if (!recognizedInkForTextConversion.isNullOrEmpty()) {
        emit(RecognizedInkActionRecognizeList(pageId, recognizedInkForTextConversion, appendToTextRecord))
    }
    // Every path that does not return early pauses for one second before the call completes.
    delay(1000)
}
