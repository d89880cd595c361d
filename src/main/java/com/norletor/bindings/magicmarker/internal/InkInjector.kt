/*
 * Turns strokes given as flat x,y arrays into timed ink for one of two recognition engines and
 * then reads back a recognition result. The engine passed at construction picks both paths. For
 * MLKIT, strokes accumulate in a shared Ink.Builder and are later sent to the recognizer chosen by
 * the recognition type. For MYSCRIPT, strokes become pointer events fed straight to the Editor,
 * which is then converted and exported. Call addInkStrokes before getInkRecognitionData. A missing
 * editor or recognizer yields an empty InkRecognitionData.
 */
package com.norletor.bindings.magicmarker.internal

import android.content.Context
import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.Ink
import com.google.mlkit.vision.digitalink.RecognitionResult
import com.evtatec.iink.Editor
import com.evtatec.iink.MimeType
import com.evtatec.iink.PointerEvent
import com.evtatec.iink.graphics.LineCap
import com.evtatec.iink.graphics.LineJoin
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionDataType
import com.norletor.bindings.magicmarker.enums.RecognitionEngineType
import com.norletor.bindings.magicmarker.models.InkRecognitionData
import com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation.ImageDrawer
import com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation.ImageLoader
import java.io.File
import java.util.Vector
import java.util.concurrent.TimeUnit

/**
 * The time difference between two successive inks in a stroke
 */
private const val inkEventTimeIncrementMs = 20

/**
 * The timeout duration for ink recognitions via MLKit.
 */
private const val inkRecognitionTimeoutInSeconds = 10

/**
 * The time offset added to the current timestamp for the first ink.
 */
private const val inkStartTimeOffsetMs = -10000

/**
 * Ink data injector
 */
class InkInjector (
    private val editor: Editor?,
    private val textDigitalInkRecognizer: DigitalInkRecognizer?,
    private val shapeDigitalInkRecognizer: DigitalInkRecognizer?,
    private val emojiDigitalInkRecognizer: DigitalInkRecognizer?,
    private val engine: RecognitionEngineType
) {

    /**
     * Collects strokes across every MLKIT addInkStrokes call and is never reset here, so each
     * recognition covers all strokes added so far to this injector.
     */
    private var inkBuilder: Ink.Builder = Ink.builder()

    fun addInkStrokes(
        inkStrokes: Vector<DoubleArray>
    ) {
        when (engine) {
            RecognitionEngineType.MLKIT -> addInkStrokesMLKit(inkStrokes)
            RecognitionEngineType.MYSCRIPT -> addInkStrokesMyscript(inkStrokes)
            else -> {}
        }
    }

    /**
     * The context is used only by the MYSCRIPT path, to place PNG exports in filesDir.
     */
    fun getInkRecognitionData(
        type: InkRecognitionType,
        context: Context
    ): InkRecognitionData {
        return when (engine) {
            RecognitionEngineType.MLKIT -> getInkRecognitionDataMLKit(type)
            RecognitionEngineType.MYSCRIPT -> getInkRecognitionDataMyscript(type, context)
        }
    }

    private fun addInkStrokesMyscript(
        inkStrokes: Vector<DoubleArray>
    ) {
        // Timestamps start 10 s before now and rise by 20 ms per point. From start T, the stroke
        // [1,2,3,4] gives down(1,2) at T, move(3,4) at T+20 and up(3,4) at T+40.
        val timeStart = System.currentTimeMillis()
        var timeOffset = timeStart + inkStartTimeOffsetMs
        val pointerEventArrayList = mutableListOf<PointerEvent>()

        // Strokes are flat arrays of alternating x and y values
        var prevX = 0.0
        var prevY = 0.0
        inkStrokes.forEach { stroke ->
            var isFirstEvent = true
            // isFirst toggles between the x and y of a pair, and isFirstEvent makes only the first
            // pair of each stroke a down event.
            var isFirst = true
            stroke.forEach {
                if (isFirst) {
                    prevX = it
                    isFirst = false
                } else {
                    if (isFirstEvent) {
                        PointerEvent()
                            .down(prevX.toFloat(), it.toFloat())
                            .apply { t = timeOffset }
                            .also { pointerEventArrayList.add(it) }
                        isFirstEvent = false
                    } else {
                        PointerEvent()
                            .move(prevX.toFloat(), it.toFloat())
                            .apply { t = timeOffset }
                            .also { pointerEventArrayList.add(it) }
                    }

                    timeOffset += inkEventTimeIncrementMs
                    isFirst = true
                    prevY = it
                }
            }

            // The up event reuses the last point's coordinates with the already advanced
            // timestamp. The offset is not advanced after it, so the next stroke's down shares
            // that time.
            PointerEvent()
                .up(prevX.toFloat(), prevY.toFloat())
                .apply { t = timeOffset }
                .also { pointerEventArrayList.add(it) }
        }

        // All strokes reach the editor in one batch after the loops. Nothing happens when editor
        // is null.
        editor?.pointerEvents(pointerEventArrayList.toTypedArray(), false)
    }

    private fun addInkStrokesMLKit(
        inkStrokes: Vector<DoubleArray>
    ) {
        // These timestamps restart from now minus 10 s on every call, while inkBuilder keeps the
        // strokes from earlier calls.
        val timeStart = System.currentTimeMillis()
        var timeOffset = timeStart + inkStartTimeOffsetMs

        // Strokes are flat arrays of alternating x and y values
        var prevX = 0.0
        inkStrokes.forEach { stroke ->
            val inkStrokeBuilder = Ink.Stroke.builder()
            var isFirst = true
            stroke.forEach {
                if (isFirst) {
                    isFirst = false
                    prevX = it
                } else {
                    // A point is added only when its y value arrives, so a trailing unpaired x in
                    // a stroke adds no point.
                    inkStrokeBuilder.addPoint(
                        Ink.Point.create(
                            prevX.toFloat(),
                            it.toFloat(),
                            timeOffset
                        )
                    )
                    timeOffset += inkEventTimeIncrementMs
                    isFirst = true
                }
            }

            // Nothing is sent to a recognizer here; recognition waits for
            // getInkRecognitionDataMLKit.
            inkBuilder.addStroke(inkStrokeBuilder.build())
        }
    }

    private fun getInkRecognitionDataMyscript(
        type: InkRecognitionType,
        context: Context,
    ): InkRecognitionData {
        
        // The let block always returns, so the elvis branch is reached only when editor is null
        // and gives empty data.
        editor?.let { editor ->
            val supportedTargetConversionStates = editor.getSupportedTargetConversionStates(null)
            // Converts to the first supported target state, if there is one. It then waits for the
            // editor to go idle so the exports below see the converted content.
            supportedTargetConversionStates.firstOrNull()?.let { editor.convert(null, it) }
            editor.waitForIdle()

            return try {
                when (type) {
                    InkRecognitionType.MATH -> {
                        // MATH returns MathML text and also writes a transparent PNG rendering to
                        // the fixed name math.png in filesDir, so successive calls share the same
                        // path.
                        InkRecognitionData(
                            imageFilePath = File(context.filesDir, "math.png").absolutePath,
                            resultValue = editor.export_(null, MimeType.MATHML),
                            dataType = RecognitionDataType.MATHML,
                        ).also {

                            val imageDrawer = ImageDrawer()
                            imageDrawer.setBackgroundColor(Color.TRANSPARENT)
                            imageDrawer.setImageLoader(ImageLoader(editor))
                            // The PNG is written after the MathML export. If this export throws,
                            // the catch below discards the MathML and returns empty data.
                            editor.export_(null, it.imageFilePath, MimeType.PNG, imageDrawer)
                        }
                    }
                    InkRecognitionType.SHAPE -> {
                        InkRecognitionData(
                            resultValue = editor.export_(null, MimeType.SVG),
                            dataType = RecognitionDataType.SVG
                        )
                    }
                    // DRAWING pairs a JIIX export with a PNG at drawing.png, built the same way as
                    // MATH.
                    InkRecognitionType.DRAWING -> {
                        InkRecognitionData(
                            imageFilePath = File(context.filesDir, "drawing.png").absolutePath,
                            resultValue = editor.export_(null, MimeType.JIIX),
                            dataType = RecognitionDataType.JIIX
                        ).also {
                            val imageDrawer = ImageDrawer()
                            imageDrawer.setBackgroundColor(Color.TRANSPARENT)
                            imageDrawer.setImageLoader(ImageLoader(editor))
                            editor.export_(null, it.imageFilePath, MimeType.PNG, imageDrawer)
                        }
                    }
                    // DIAGRAM exports only an image, drawn with round caps and joins at width 8.
                    // For that reason resultValue is not set and dataType is NONE.
                    InkRecognitionType.DIAGRAM -> {
                        val imageDrawer = ImageDrawer()
                        imageDrawer.setBackgroundColor(Color.TRANSPARENT)
                        imageDrawer.setLineStyle(LineCap.ROUND, LineJoin.ROUND, 8f)
                        imageDrawer.setImageLoader(ImageLoader(editor))
                        val diagramImageFilePath = File(context.filesDir, "diagram.png").absolutePath
                        editor.export_(null, diagramImageFilePath, MimeType.PNG, imageDrawer)
                        InkRecognitionData(
                            imageFilePath = diagramImageFilePath,
                            dataType = RecognitionDataType.NONE
                        )
                    }
                    else -> {
                        // Any other type falls back to a plain JIIX export.
                        InkRecognitionData(
                            resultValue = editor.export_(null, MimeType.JIIX),
                            dataType = RecognitionDataType.JIIX
                        )
                    }
                }
            } catch (e: Exception) {
                // Only exceptions from the exports are caught. Exceptions from convert and
                // waitForIdle, which run before the try, reach the caller.
                e.printStackTrace()
                InkRecognitionData()
            }
        } ?: return InkRecognitionData()
    }

    private fun getInkRecognitionDataMLKit(
        type: InkRecognitionType
    ): InkRecognitionData {
        val dataType: RecognitionDataType
        // Picks a recognizer and data type together. SHAPE uses the shape recognizer with
        // SHAPETEXT, EMOJI uses the emoji recognizer with TEXT, and every other type uses the text
        // recognizer with TEXT_OPTIONS.
        val digitalInkRecognizer = when (type) {
            InkRecognitionType.SHAPE -> {
                dataType = RecognitionDataType.SHAPETEXT
                shapeDigitalInkRecognizer
            }
            InkRecognitionType.EMOJI -> {
                dataType = RecognitionDataType.TEXT
                emojiDigitalInkRecognizer
            }
            else -> {
                dataType = RecognitionDataType.TEXT_OPTIONS
                textDigitalInkRecognizer
            }
        }

        // Return empty text if no digital ink recognizer found
        if (digitalInkRecognizer === null) return InkRecognitionData()

        // Recognizes everything in inkBuilder so far. Candidate texts are joined in result order,
        // so "cat" then "cot" becomes "cat|*|cot". No result or no candidates gives null.
        var task: Task<String?> = digitalInkRecognizer.recognize(inkBuilder.build())
            .onSuccessTask { result: RecognitionResult? ->
                return@onSuccessTask if (result != null && result.candidates.isNotEmpty()) {

                    // Candidates are joined with "|*|"
                    val resultString = result.candidates.fold("") { str, candidate ->
                        (if (str.isNotEmpty()) {
                            "$str|*|"
                        } else str) + candidate.text
                    }
                    Tasks.forResult(resultString)
                } else {
                    Tasks.forResult(null)
                }
            }

        try {
            // Blocks the calling thread for up to 10 seconds waiting for the chained task.
            // Tasks.await throws when called on the main thread.
            Tasks.await(task, inkRecognitionTimeoutInSeconds.toLong(), TimeUnit.SECONDS)
        } catch (e: Exception) {
            // A timeout or failure is replaced by a successful null task. The returned data then
            // keeps dataType with a null resultValue rather than being fully empty.
            task = Tasks.forResult(null)
        }

        return if (task.isSuccessful) {
            InkRecognitionData(
                resultValue = task.result,
                dataType = dataType
            )
        } else {
            InkRecognitionData()
        }
    }
}
