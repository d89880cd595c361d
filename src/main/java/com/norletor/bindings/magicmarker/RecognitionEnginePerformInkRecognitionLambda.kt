/*
 * Turns ink annotations into recognition data through an InkInjector: the ink points of each
 * annotation are added to the injector in list order, then the injector builds data of the stored
 * type.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.internal.InkInjector
import com.norletor.bindings.magicmarker.models.InkRecognitionData

internal class RecognitionEnginePerformInkRecognitionLambda(
    private val inkAnnotations: List<AnnotationRecordHandle>,
    private val type: InkRecognitionType,
    private val engine: RecognitionEngine
) : (InkInjector) -> InkRecognitionData? {
    /**
     * The mapper passed to getInkPoints is null whenever the engine has no whiteboard or
     * workspace.
     */
    override fun invoke(inkInjector: InkInjector): InkRecognitionData? {
        // Add the ink strokes of each annotation to the injector
        inkAnnotations.forEach { inkAnn ->
            inkInjector.addInkStrokes(
                engine.cwbInteraction.getInkPoints(
                    inkAnn,
                    engine.whiteboard?.workspace?.workspaceCoordinateMapper
                )
            )
        }

        return inkInjector.getInkRecognitionData(type, engine.context)
    }
}
