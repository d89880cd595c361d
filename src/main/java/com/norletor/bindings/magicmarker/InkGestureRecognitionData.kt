package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

/**
 * Recognizes the ink of the given records within the handwriting view size
 * @param engine The [RecognitionEngine] to operate with
 * @return The suggestions of the recognized text, or null when nothing was recognized
 * @see [RecognitionEngine.performInkRecognition]
 * @see [RecognitionEngine.getRecognizedTextData]
 * @see [RecognitionEngine.hwrViewSize]
 */
internal class InkGestureRecognitionData(
    private val engine: RecognitionEngine
) : suspend (List<AnnotationRecordHandle>) -> List<String>? {
    override suspend fun invoke(
        record: List<AnnotationRecordHandle>
    ): List<String>? {
        // The view size is read again on every call, so recognition always uses the current
        // dimensions.
        val viewSize = engine.hwrViewSize()

        // toInt drops any fractional part rather than rounding; a null from recognition skips text
        // lookup and yields null.
        return engine.performInkRecognition(
                record,
                viewSize.width().toInt(),
                viewSize.height().toInt()
            )
            ?.let { engine.getRecognizedTextData(it) }
            ?.suggestions
    }
}
