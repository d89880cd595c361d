/*
 * Wraps an upstream flow so that each collection passes its values through
 * RecognitionEngineMapCollector. The stroke list and word rectangle refs are handed in by the
 * caller, so that state outlives a single collection and is shared by any collections running at
 * once.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.smartgraphictypes.RectD
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class RecognitionEngineMapFlow(
    private val upstream: Flow<Any?>,
    private val engine: RecognitionEngine,
    private val inkToTextAnnotations: Ref.ObjectRef<java.util.ArrayList<RecognizedInkActionInkAdded>?>,
    private val lastProcessedWordRect: Ref.ObjectRef<RectD?>
) : Flow<RecognizableAnnotation?> {

    override suspend fun collect(collector: FlowCollector<RecognizableAnnotation?>) {
        // Each collect call builds its own collector but passes it the same refs.
        val downstreamCollector = RecognitionEngineMapCollector<Any?>(
            collector,
            engine,
            inkToTextAnnotations,
            lastProcessedWordRect
        )
        // This suspends until the upstream flow completes, and exceptions from either side
        // propagate to the caller.
        upstream.collect(downstreamCollector)
    }
}
