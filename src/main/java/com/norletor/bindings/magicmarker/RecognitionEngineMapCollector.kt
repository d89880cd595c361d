/*
 * Turns a stream of annotation events into recognized-annotation events and keeps a running list
 * of ink strokes that are grouped into text records. Clear events drop the list, Removed and
 * Updated events edit entries by record id, and Added events decide from stroke distances whether
 * new ink extends the current text record. The list and the last processed word rectangle sit in
 * Ref holders owned by the caller, so every emission, and every collector built from the same
 * refs, reads and changes the same state.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.smartgraphictypes.RectD
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlin.math.sqrt

internal class RecognitionEngineMapCollector<T>(
    private val collector: FlowCollector<com.norletor.bindings.magicmarker.models.RecognizableAnnotation?>,
    private val engine: RecognitionEngine,
    private val inkToTextAnnotations: Ref.ObjectRef<java.util.ArrayList<RecognizedInkActionInkAdded>?>,
    private val lastProcessedWordRect: Ref.ObjectRef<com.norletor.bindings.smartgraphictypes.RectD?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast lets null through: null falls to the else branch, is not an Added event and is
        // forwarded as null; a non-annotation value throws ClassCastException.
        val inkAction = value as RecognizableAnnotation?

        if (engine.hwr == null) {
            // When engine.hwr is null every event is emitted as null, Clear included, and the
            // stored list is not touched.
            return collector.emit(null)
        }

        when (inkAction) {
            is RecognizableAnnotationClear -> {
                // Setting the holder to null instead of emptying the list means the next non-clear
                // event allocates a fresh list.
                inkToTextAnnotations.element = null
                return collector.emit(inkAction)
            }

            is RecognizableAnnotationRemoved -> {
                if (inkToTextAnnotations.element == null) {
                    inkToTextAnnotations.element = ArrayList()
                }
                // Every entry with the removed record's id is dropped, duplicates included, and
                // downstream receives null instead of the event.
                inkToTextAnnotations.element?.removeIf { it.record.id == inkAction.record.id }
                return collector.emit(null)
            }

            is RecognizableAnnotationUpdated -> {
                if (inkToTextAnnotations.element == null) {
                    inkToTextAnnotations.element = ArrayList()
                }
                val inkAnnotations = inkToTextAnnotations.element!!
                val rect = RecognitionEngine.annotationRecordUtil.getInkBounds(
                    inkAction.record,
                    engine.whiteboard?.workspace?.workspaceCoordinateMapper
                )

                val updateIndex = inkAnnotations.indexOfFirst {
                    it.record.id == inkAction.record.id
                }

                // An update for a record that is not tracked changes nothing, but the event is
                // still forwarded.
                if (updateIndex >= 0) {
                    val newAction = RecognizedInkActionInkAdded(
                        pageId = inkAction.pageId,
                        record = inkAction.record,
                        bounds = rect,
                        zoom = inkAnnotations[updateIndex].zoom,
                        appendToTextRecord = inkAnnotations[updateIndex].appendToTextRecord
                    )
                    // The entry keeps its earlier zoom and append flag; only the bounds and record
                    // are taken from the update.
                    inkAnnotations[updateIndex] = newAction
                }
                return collector.emit(inkAction)
            }

            else -> {
                if (inkToTextAnnotations.element == null) {
                    inkToTextAnnotations.element = ArrayList()
                }
            }
        }

        if (inkAction is RecognizableAnnotationAdded) {
            if (inkToTextAnnotations.element == null) {
                inkToTextAnnotations.element = ArrayList()
            }
            val inkAnnotations = inkToTextAnnotations.element!!

            val inkBounds = RecognitionEngine.annotationRecordUtil.getInkBounds(
                inkAction.record,
                engine.whiteboard?.workspace?.workspaceCoordinateMapper
            )

            // Placeholder entry, replaced once the current zoom is known
            val newInkAnnotation = RecognizedInkActionInkAdded(
                pageId = inkAction.pageId,
                record = inkAction.record,
                bounds = inkBounds,
                zoom = 1.0,
                appendToTextRecord = false
            )
            // The placeholder is appended and then removed together with any older entries for the
            // same record. Since it matches its own id, the removal goes ahead, so the checks
            // below see only the other records' strokes.
            inkAnnotations.add(newInkAnnotation)

            var appendToTextRecord = false
            // The zoom is read once, and every distance threshold below is divided by it, so the
            // limits shrink in workspace units as the view zooms in.
            val zoom = engine.cwbInteraction.getZoom().toDouble()

            if (!inkAnnotations.removeIf { it.record.id == inkAction.record.id }) {
                return collector.emit(null)
            } else {
                if (inkAnnotations.isEmpty()) {
                    // With no other tracked stroke, the ink joins the last processed word only if
                    // its bounds, inflated for the current zoom, intersect that word's rectangle.
                    if (lastProcessedWordRect.element != null) {
                        val inflatedInkBounds = engine.inflateForIntersection(inkBounds, zoom)
                        if (inflatedInkBounds.intersect(lastProcessedWordRect.element!!)) {
                            appendToTextRecord = true
                        }
                    }
                } else if (inkAnnotations.size >= 2) {
                    // The merged rectangle starts as the new ink's bounds and grows by union with
                    // the two most recent other strokes, walked from the end of the list.
                    val mergedRect = RectD(inkBounds)
                    val lastTwoRects = mutableListOf<RectD>()

                    val reversedIterator = inkAnnotations.listIterator(inkAnnotations.size)
                    while (reversedIterator.hasPrevious()) {
                        val ink = reversedIterator.previous()
                        if (ink.record.id == inkAction.record.id) continue

                        lastTwoRects.add(ink.bounds)
                        mergedRect.union(ink.bounds)

                        if (lastTwoRects.size == 2) {
                            break
                        }
                    }

                    var distanceBetweenInks = smallestDistance(inkBounds, lastTwoRects)

                    // The limit is 0.8 of half the merged rectangle's diagonal. For example, width
                    // 300 and height 400 give sqrt(150² + 200²) = 250, so the limit is 200. At
                    // zoom 2 the floor is 50 / 2 = 25, so 200 stands.
                    val diagonal = sqrt(
                        (mergedRect.width() / 2.0).pow(2) +
                                (mergedRect.height() / 2.0).pow(2)
                    )
                    var maxSeperation = diagonal * 0.8
                    maxSeperation = maxSeperation.coerceAtLeast(50.0 / zoom)

                    // Ink too far from the previous strokes starts a new text record
                    if (distanceBetweenInks > maxSeperation) {
                        // A far stroke is stored with append false and emitted as a new Added
                        // event with false. The early return skips the shared add at the end of
                        // the method, so the stroke is stored once.
                        inkAnnotations.add(
                            RecognizedInkActionInkAdded(
                                pageId = inkAction.pageId,
                                record = inkAction.record,
                                bounds = inkBounds,
                                zoom = zoom,
                                appendToTextRecord = false
                            )
                        )
                        return collector.emit(
                            RecognizableAnnotationAdded(
                                inkAction.pageId, inkAction.record, false
                            )
                        )
                    } else {
                        appendToTextRecord = true
                    }
                } else if (inkAnnotations.size > 0) {
                    val distanceBetweenInks = smallestDistance(inkBounds, listOf(inkAnnotations.last().bounds))
                    // With a single earlier stroke the limit is fixed by zoom: at zoom 2 the ink
                    // must come within 200 / 2 = 100 units of that stroke to be appended.
                    val maxSeperation = 200.0 / zoom
                    if (distanceBetweenInks > maxSeperation) {
                        inkAnnotations.add(
                            RecognizedInkActionInkAdded(
                                pageId = inkAction.pageId,
                                record = inkAction.record,
                                bounds = inkBounds,
                                zoom = zoom,
                                appendToTextRecord = false
                            )
                        )
                        return collector.emit(
                            RecognizableAnnotationAdded(
                                inkAction.pageId, inkAction.record, false
                            )
                        )
                    } else {
                        appendToTextRecord = true
                    }
                } else {
                    appendToTextRecord = true
                }

                // The stroke is stored with the computed flag, but the incoming event is forwarded
                // unchanged below rather than rebuilt with that flag.
                inkAnnotations.add(
                    RecognizedInkActionInkAdded(
                        pageId = inkAction.pageId,
                        record = inkAction.record,
                        bounds = inkBounds,
                        zoom = zoom,
                        appendToTextRecord = appendToTextRecord
                    )
                )
            }
        }
        // Reached by Added events that were appended and by any non-Added event that fell through
        // the when block.
        return collector.emit(inkAction)
    }
}
