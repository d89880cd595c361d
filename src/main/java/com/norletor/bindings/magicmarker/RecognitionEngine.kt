/*
 * Converts handwritten strokes on a whiteboard into text annotations. Annotation events from the
 * public callbacks go into an unbounded channel. A coroutine in hwrScope groups nearby strokes
 * into one word and waits for a pause in writing. It then runs recognition on the single HWR
 * thread and writes the result back as a text annotation through cwbInteraction on the whiteboard
 * dispatcher. Explicit conversion and suggestion requests call the same recognition helpers
 * directly, and every recognition yields null until onStart has created hwr.
 */
package com.norletor.bindings.magicmarker

import android.content.Context
import android.graphics.RectF
import android.os.SysProperties
import android.util.DisplayMetrics
import android.util.Log
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.AnnotationType
import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionDataType
import com.norletor.bindings.magicmarker.internal.AnnotationRecordUtil
import com.norletor.bindings.magicmarker.internal.CWBInteractionHandler
import com.norletor.bindings.magicmarker.internal.HWR
import com.norletor.bindings.magicmarker.internal.childrenNot
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.models.InkRecognitionData
import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationHWRPenInUse
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkAction
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.magicmarker.models.RecognizedTextData
import com.norletor.bindings.magicmarker.models.TextRecordId
import com.norletor.bindings.magicmarker.models.thicknessToFontWeight
import com.norletor.bindings.magicmarker.utils.namedSingleThreadDispatcher
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.WorkspaceView
import com.norletor.bindings.whiteboard.settings.iQAdvancedSettingsProvider
import java.util.StringTokenizer
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeAsFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import org.json.JSONObject

/**
 * Owns the recognizer lifecycle, the stroke-grouping pipeline and the DPI values handed to the
 * recognizer; xdpi and ydpi are fixed once init finishes.
 */
class RecognitionEngine(
    private val context: Context,
    private val metrics: DisplayMetrics,
    private val workspaceView: WorkspaceView,
    private val whiteboard: IWhiteboard?,
    imageLoader: ImageLoader?,
    scope: CoroutineScope,
    annotationListener: HandwritingAnnotationListener?,
    private val gestureListener: InkTextEditGestureListener?,
) {
    /**
     * Each task handed to this executor goes through executeOnWhiteboardThread, which runs it via
     * executeDirectly; every withContext(cwbDispatcher) and cwbScope launch in this class takes
     * this path.
     */
    private val cwbDispatcher = Executor {
        workspaceView.executeOnWhiteboardThread {
            workspaceView.executeDirectly(it)
        }
    }.asCoroutineDispatcher()

    internal val cwbScope = scope + cwbDispatcher

    /**
     * Replaced by onStart and cleared by onStop; while null, performInkRecognition returns null
     * and canConvertInk is false.
     */
    private var hwr: HWR? = null

    /**
     * A single thread, so recognition calls made through performInkRecognition run one at a time,
     * in the order they switch onto it.
     */
    private val hwrDispatcher = namedSingleThreadDispatcher("HWR")

    internal val hwrScope = scope + hwrDispatcher

    /**
     * The callback sends a pen-in-use event, which the pipeline uses only to cancel a pending
     * delayed recognition.
     */
    internal val cwbInteraction = CWBInteractionHandler(whiteboard, imageLoader, annotationListener, cwbDispatcher) {
        inkRecognizerChannel.trySend(RecognizableAnnotationHWRPenInUse)
    }

    /**
     * With unlimited capacity, trySend from the callbacks does not fail for lack of space and
     * never suspends the caller.
     */
    private val inkRecognizerChannel = Channel<RecognizableAnnotation>(Channel.UNLIMITED)

    private val advancedSettings = iQAdvancedSettingsProvider(context)
    /**
     * Pause in milliseconds after the last stroke before a word is recognized; it defaults to 2500
     * when the setting is absent.
     */
    private val hwrTextDelay = advancedSettings.getIntegerSetting("handwriting_text_recognition_delay", 2500).toLong()

    private var xdpi: Float = metrics.xdpi
    private var ydpi: Float = metrics.ydpi

    init {
        // These locals hold the current word's state and are captured by the pipeline stages
        // below: its ink records, the bounds of its last stroke, the text record created for it,
        // and the last text written.
        var inkToTextAnnotations: ArrayList<RecognizedInkActionInkAdded>? = null
        var lastProcessedWordRect: RectD? = null
        var lastTextRecordId: TextRecordId? = null
        var concatenatedText = ""
        var modifier = InkGestureModifier.NONE
        var modifierData: RecognizedInkAction? = null

        // Reported DPI above these bounds is replaced by an estimate; otherwise the metrics values
        // are kept.
        if (metrics.xdpi > 65f || metrics.ydpi > 60f) {
            Log.d("MMRecognitionEngine", "System DPI is too high, calculating more accurate value")
            val manualDpiOverride = SysProperties.getString("ro.sys.panel.size", "Unknown")
            // Any non-integer value, including the "Unknown" default, maps to -1 and selects the
            // fixed averages below.
            val manualDpiOverrideValue = try {
                // NumberFormatException thrown if Unknown, or anything else other than a digit
                manualDpiOverride.toInt()
            } catch (e: NumberFormatException) {
                -1
            }
            if (manualDpiOverrideValue == -1) {
                // The fallback pair is chosen by pixel width alone: 3000 px or wider takes the
                // first pair.
                if (metrics.widthPixels >= 3000) {
                    Log.d("MMRecognitionEngine", "Unable to obtain panel size. Using average 4K DPI of 56.5, 51.69")
                    xdpi = 56.50f
                    ydpi = 51.69f
                } else {
                    Log.d("MMRecognitionEngine", "Unable to obtain panel size. Using average 1080p DPI of 28.3, 25.85")
                    xdpi = 28.30f
                    ydpi = 25.85f
                }
            } else {
                // Despite its name this is the screen diagonal in pixels; for 3840x2160 it is
                // about 4405.8.
                val sysDensity = sqrt(
                    metrics.widthPixels.toFloat().pow(2) +
                        metrics.heightPixels.toFloat().pow(2),
                )
                val pxPerMMWidth = metrics.widthPixels / sysDensity
                val pxPerMMHeight = metrics.heightPixels / sysDensity
                // Both expressions reduce to diagonal divided by the property value, so xdpi and
                // ydpi come out equal; for 3840x2160 and a value of 75 each is about 58.74.
                xdpi = metrics.widthPixels / (pxPerMMWidth * manualDpiOverrideValue)
                ydpi = metrics.heightPixels / (pxPerMMHeight * manualDpiOverrideValue)
                Log.d("MMRecognitionEngine", "Panel size is $manualDpiOverride. Using calculated DPI of $xdpi, $ydpi")
            }
        } else {
            Log.d("MMRecognitionEngine", "Using system DPI of ${metrics.xdpi}, ${metrics.ydpi}")
        }

        hwrScope.launch {
            // The first map applies clear and remove events to the word state and drops them; only
            // add, update and pen-in-use events continue.
            inkRecognizerChannel.consumeAsFlow()
                .map { event ->
                    when (event) {
                        is RecognizableAnnotationClear -> {
                            inkToTextAnnotations = null
                            lastProcessedWordRect = null
                            lastTextRecordId = null
                            concatenatedText = ""
                            null
                        }

                        is RecognizableAnnotationRemoved -> {
                            // Removing a stroke edits the word list but does not trigger a new
                            // recognition.
                            inkToTextAnnotations?.removeAll { it.record.id == event.annotationId }
                            null
                        }

                        else -> event
                    }
                }
                .filterNotNull()
                .transformLatest<RecognizableAnnotation, ArrayList<RecognizedInkActionInkAdded>> { event ->
                    val (pageId, record) = when (event) {
                        is RecognizableAnnotationAdded -> event.pageId to event.record
                        is RecognizableAnnotationUpdated -> event.pageId to event.record
                        // A stroke in progress only cancels the pending recognition
                        else -> return@transformLatest
                    }

                    val viewport = hwrViewSize()
                    // Zoom is view pixels per canvas unit; a 1920 px view showing 3840 canvas
                    // units gives 0.5, so the inflation in inflateForIntersection doubles in
                    // canvas units.
                    val zoom = if (viewport.width() > 0f) workspaceView.width / viewport.width().toDouble() else 1.0
                    val wordRect = lastProcessedWordRect
                    // A stroke whose bounds miss the inflated rectangle of the last recognized
                    // stroke resets all word state, so the next text record is created fresh.
                    if (wordRect != null && !wordRect.inflateForIntersection(zoom).intersects(record.bounds)) {
                        // Ink away from the last word starts a new word
                        inkToTextAnnotations = null
                        lastProcessedWordRect = null
                        lastTextRecordId = null
                        concatenatedText = ""
                        modifier = InkGestureModifier.NONE
                        modifierData = null
                    }

                    val annotations = inkToTextAnnotations
                        ?: ArrayList<RecognizedInkActionInkAdded>().also { inkToTextAnnotations = it }
                    // An updated stroke replaces its earlier entry and moves to the end, so last()
                    // below is the most recently touched stroke.
                    annotations.removeAll { it.record.id == record.id }
                    annotations.add(RecognizedInkActionInkAdded(pageId, record))

                    // transformLatest cancels this block when any newer event arrives, so
                    // recognition only starts after hwrTextDelay with no further pen activity.
                    delay(hwrTextDelay)

                    // A copy is emitted so later add or remove events cannot change the list while
                    // it is being recognized.
                    emit(ArrayList(annotations))
                }
                .transformLatest<ArrayList<RecognizedInkActionInkAdded>, Pair<ArrayList<RecognizedInkActionInkAdded>, RecognizedTextData>?> { annotations ->
                    val viewport = hwrViewSize()
                    // This stage also uses transformLatest, so a newer word snapshot cancels a
                    // recognition still in progress.
                    val data = performInkRecognition(
                        annotations.map { it.record },
                        viewport.width().toInt(),
                        viewport.height().toInt(),
                    )

                    // The word was dropped while it was being recognized
                    if (inkToTextAnnotations == null) {
                        return@transformLatest
                    }

                    // Recorded before the empty or unchanged text check, so proximity for the next
                    // stroke is judged even when no text is written.
                    lastProcessedWordRect = annotations.last().record.bounds
                    // A null recognition result or an unparsable payload becomes null and is
                    // dropped by the following filter.
                    emit(data?.let { getRecognizedTextData(it) }?.let { annotations to it })
                }
                .filterNotNull()
                .map { (annotations, textData) ->
                    val (text, suggestions) = textData
                    // Words whose text is unchanged are skipped unless a gesture is pending
                    if (text.isEmpty() ||
                        (text == concatenatedText && modifier == InkGestureModifier.NONE && modifierData == null)
                    ) {
                        // Example: strokes that still read "cat" after an update cause no
                        // whiteboard write.
                        null
                    } else {
                        concatenatedText = text
                        Triple(annotations, text, suggestions)
                    }
                }
                .filterNotNull()
                .collect { (annotations, text, suggestions) ->
                    withContext(cwbDispatcher) {
                        // The first accepted text of a word creates a text record from all its
                        // strokes; later results only replace that record's text.
                        val textRecordId = lastTextRecordId
                        if (textRecordId == null) {
                            lastTextRecordId = cwbInteraction.addTextForInk(
                                annotations.first().pageId,
                                annotations.map { it.record },
                                text,
                                suggestions,
                            )
                        } else {
                            cwbInteraction.replaceTextInTextAnnotation(textRecordId.pageId, textRecordId.recordId, text)
                        }
                    }
                    // Both fields are cleared after each successful write.
                    modifier = InkGestureModifier.NONE
                    modifierData = null
                }
        }
    }

    fun onStart() {
        // Any previous recognizer is closed first, so calling onStart twice does not leave two
        // instances open.
        hwr?.close()
        // A failed construction is logged and leaves hwr null instead of throwing to the caller.
        hwr = try {
            HWR(context, hwrScope)
        } catch (e: Exception) {
            Log.e("MMRecognitionEngine", "Failed to initialize HWR", e)
            null
        }
    }

    fun onStop() {
        hwr?.close()
        hwr = null
    }

    fun onToolChange(usingHWRPen: Boolean) {
    }

    /**
     * Strokes are queued only when they are recognizable and text recognition is selected or
     * overridden; everything else is ignored.
     */
    fun onAnnotationAdded(pageId: UUID, record: AnnotationRecordHandle) {
        if (cwbInteraction.isRecognizableAnnotation(record) &&
            (currentRecognitionType() == InkRecognitionType.TEXT || isRecognitionOverrideSet())
        ) {
            inkRecognizerChannel.trySend(
                RecognizableAnnotationAdded(
                    pageId,
                    record,
                    true,
                ),
            )
        }
    }

    fun onAnnotationUpdated(pageId: UUID, record: AnnotationRecordHandle) {
        // Edits to text annotations go to cwbInteraction's text-modification check; they never
        // enter the recognition channel.
        if (annotationRecordUtil.getAnnotationType(record) == AnnotationType.TEXT) {
            cwbInteraction.checkForTextModificationAndRemoveSuggestions(record)
        } else if (cwbInteraction.isRecognizableAnnotation(record) &&
            (currentRecognitionType() == InkRecognitionType.TEXT || isRecognitionOverrideSet())
        ) {
            inkRecognizerChannel.trySend(
                RecognizableAnnotationUpdated(
                    pageId,
                    record,
                ),
            )
        }
    }

    /**
     * Sent without filtering; an id that is not in the current word removes nothing.
     */
    fun onAnnotationRemoved(pageId: UUID, annotationId: UUID) {
        inkRecognizerChannel.trySend(RecognizableAnnotationRemoved(pageId, annotationId))
    }

    fun getTextAnnotationSuggestions(annotation: AnnotationRecordHandle): List<String> = cwbInteraction.getTextAnnotationSuggestions(annotation)

    /**
     * Resets all word state, including the text record, so the next stroke starts a new word.
     */
    fun onWorkspaceClear() {
        inkRecognizerChannel.trySend(RecognizableAnnotationClear)
    }

    fun onWorkspaceReady() {
        cwbInteraction.onWorkspaceReady()
    }

    /**
     * Kotlin's == binds tighter than ||, so this needs a recognizer and either a pen annotation or
     * an ink-only group.
     */
    fun canConvertInk(record: AnnotationRecordHandle): Boolean = hwr != null && (
        annotationRecordUtil.getAnnotationType(record) ==
            AnnotationType.PEN || annotationRecordUtil.isInkOnlyGroup(record)
        )

    fun getRecognitionSuggestions(
        pageId: UUID,
        inkRecords: List<AnnotationRecordHandle>,
        callback: (List<String>?) -> Unit,
    ) {
        // The callback runs on the HWR thread and only when recognition returns data; a null
        // result means it is never called.
        hwrScope.launch {
            hwrViewSize().let { size ->
                performInkRecognition(
                    inkRecords,
                    size.width().toInt(),
                    size.height().toInt(),
                )?.let { result ->
                    callback(getRecognizedTextData(result)?.suggestions)
                }
            }
        }
    }

    fun getSelectedRecognitionSuggestions(callback: (AnnotationRecordHandle?, List<String>?) -> Unit) {
        val whiteboard = whiteboard
        // With no whiteboard the callback runs synchronously on the caller's thread; every other
        // outcome reports from cwbScope.
        if (whiteboard == null) {
            callback(null, null)
            return
        }
        cwbScope.launch {
            // singleOrNull gives null both when nothing is selected and when several annotations
            // are selected.
            val record = whiteboard.workspace?.selectedAnnotations?.singleOrNull()
            when {
                record == null -> callback(null, null)

                annotationRecordUtil.getAnnotationType(record) == AnnotationType.TEXT ->
                    callback(record, getTextAnnotationSuggestions(record))

                // Unlike getRecognitionSuggestions, this branch calls back even when recognition
                // fails, passing null suggestions.
                canConvertInk(record) -> {
                    val size = hwrViewSize()
                    val data = performInkRecognition(listOf(record), size.width().toInt(), size.height().toInt())
                    callback(record, data?.let { getRecognizedTextData(it) }?.suggestions)
                }

                else -> callback(record, null)
            }
        }
    }

    /**
     * Passing null text makes the overload below recognize the ink itself.
     */
    fun convertInkToText(pageId: UUID, record: AnnotationRecordHandle) {
        convertInkToText(pageId, record, null, null)
    }

    fun convertInkToText(
        pageId: UUID,
        record: AnnotationRecordHandle,
        text: String?,
        suggestions: List<String>?,
    ) {
        // Returns when there is neither supplied text nor a convertible ink record.
        if (!(text != null || canConvertInk(record))) {
            return
        }

        // Supplied text aimed at an existing text annotation only replaces its text; every other
        // case builds a new text annotation from the ink.
        if (text == null || annotationRecordUtil.getAnnotationType(record) != AnnotationType.TEXT) {
            val annotations = mutableListOf(record)
            val thickness = annotationRecordUtil.getInkThickness(record)
            // Font weight and thickness come from the stroke's ink, with fixed Arial at size 72
            // and the stroke's color.
            val inkProperties = InkPropertyData(
                "Arial",
                72.toDouble(),
                thicknessToFontWeight(thickness),
                annotationRecordUtil.getAnnotationColor(record),
                thickness,
            )

            cwbScope.launch {
                // Supplied text skips recognition, with empty suggestions when none are given; a
                // null recognition result ends the coroutine without converting.
                val recognizedText = if (text != null) {
                    RecognizedTextData(text, suggestions ?: emptyList())
                } else {
                    val size = hwrViewSize()
                    performInkRecognition(
                        annotations,
                        size.width().toInt(),
                        size.height().toInt(),
                        inkProperties,
                    )?.let { getRecognizedTextData(it) }
                } ?: return@launch

                val (convertedText, convertedSuggestions) = recognizedText
                cwbInteraction.convertInkToText(
                    pageId,
                    record,
                    annotations,
                    convertedText,
                    convertedSuggestions,
                    inkProperties,
                )
            }
        } else {
            cwbScope.launch {
                cwbInteraction.replaceTextInTextAnnotation(pageId, record.id, text)
            }
        }
    }

    /**
     * Recognition type comes entirely from overrideRecognitionType.
     */
    private fun currentRecognitionType(): InkRecognitionType = overrideRecognitionType()

    private suspend fun hwrViewSize(): RectF {
        // Read on the whiteboard dispatcher; with no viewport available, the view's full pixel
        // size at the origin is used.
        return withContext(cwbDispatcher) {
            whiteboard?.workspace?.currentViewportInCanvasCoordinate?.get() ?: RectF(
                0f,
                0f,
                workspaceView.width.toFloat(),
                workspaceView.height.toFloat(),
            )
        }
    }

    private suspend fun performInkRecognition(
        inkAnnotations: List<AnnotationRecordHandle>,
        viewWidth: Int,
        viewHeight: Int,
        inkProperties: InkPropertyData = InkPropertyData(),
        type: InkRecognitionType = InkRecognitionType.TEXT,
    ): InkRecognitionData? {
        // All recognizer work happens on the HWR thread, whatever thread the caller is on.
        return withContext(hwrDispatcher) {
            // Returns null with no recognizer call when shouldHWRFail is true or the list is
            // empty; a null hwr also gives null.
            if (shouldHWRFail() || inkAnnotations.isEmpty()) {
                return@withContext null
            }

            // The computed xdpi and ydpi are passed along with the raw metrics.
            hwr?.withEditor(
                type,
                shouldSolveEquations(),
                metrics,
                xdpi,
                ydpi,
                viewWidth,
                viewHeight,
                inkProperties,
            ) { injector ->
                injector.recognize(inkAnnotations, type)
            }
        }
    }

    private fun List<AnnotationRecordHandle>.flatten(excludeId: UUID): List<AnnotationRecordHandle> {
        // Ink-only groups are replaced by their children other than excludeId, and any other
        // annotation is kept unless its id is excludeId; order is preserved.
        return fold(mutableListOf<AnnotationRecordHandle>()) { acc, annotation ->
            if (annotationRecordUtil.isInkOnlyGroup(annotation)) {
                acc.addAll(annotation.childrenNot(excludeId))
            } else if (annotation.id != excludeId) {
                acc.add(annotation)
            }

            acc
        }
    }

    private fun getRecognizedTextData(inkRecognitionData: InkRecognitionData): RecognizedTextData? {
        // Null recognition data gives null for every data type.
        val data = inkRecognitionData.recognitionData ?: return null
        val textCandidates = mutableListOf<String>()
        // TEXT uses the raw string with no suggestions; any data type not handled below gives
        // null.
        return when (inkRecognitionData.dataType) {
            RecognitionDataType.TEXT -> {
                RecognizedTextData(
                    inkRecognitionData.recognitionData,
                    textCandidates,
                )
            }

            RecognitionDataType.TEXT_OPTIONS -> {
                var firstCandidate = ""
                // Example: "cat|*|cot|*||*|cut" gives the text "cat" and suggestions cat, cot,
                // cut; if every piece is empty the text is "", which the pipeline then drops.
                val inkRecognitionCandidates =
                    data.split("|*|").filter { it.isNotEmpty() }.iterator()

                while (inkRecognitionCandidates.hasNext()) {
                    val candidate = inkRecognitionCandidates.next()
                    if (firstCandidate.isEmpty()) {
                        firstCandidate = candidate
                    }

                    textCandidates.add(candidate)
                }

                RecognizedTextData(
                    firstCandidate,
                    textCandidates,
                )
            }

            // Parse failure is logged and returns null.
            RecognitionDataType.JIIX -> {
                var textActionData = ""
                var inkRecognitionJson: JSONObject? = null
                try {
                    inkRecognitionJson = JSONObject(data)
                } catch (e: Exception) {
                    Log.e("MMRecognitionEngine", "Failed to parse HWR json", e)
                }

                if (inkRecognitionJson == null) {
                    return null
                }

                try {
                    val wordData = inkRecognitionJson.getJSONArray("words")
                    // Word labels are joined with no separator added here, preferring reflow-label
                    // and using label when it is absent.
                    for (j in 0 until wordData.length()) {
                        val word = wordData.get(j) as JSONObject
                        val candidate: String = try {
                            word.getString("reflow-label")
                        } catch (e: Exception) {
                            word.getString("label")
                        }

                        textActionData += candidate
                    }

                    // Suggestions are read only when exactly one word was recognized; a failure
                    // there is logged and leaves the joined text intact.
                    if (wordData.length() == 1) {
                        try {
                            val wordCandidates = wordData.get(0) as JSONObject
                            val candidates = wordCandidates.getJSONArray("candidates")
                            for (i in 0 until candidates.length()) {
                                textCandidates.add(candidates.get(i) as String)
                            }
                        } catch (e: Exception) {
                            Log.e("MMRecognitionEngine", "Failed to get recognized suggestions", e)
                        }
                    }
                } catch (e: Exception) {
                    // A missing words array, or a word with neither label, falls back to the
                    // top-level label; without one the result is null.
                    val label: String? = try {
                        inkRecognitionJson.getString("label")
                    } catch (e: Exception) {
                        Log.e("MMRecognitionEngine", "Failed to get recognized string", e)
                        null
                    }

                    if (label == null) {
                        return null
                    }

                    textActionData = label
                }

                RecognizedTextData(
                    textActionData,
                    textCandidates,
                )
            }

            else -> null
        }
    }

    /**
     * Widens by 150 view pixels converted to canvas units; rectangles shorter than 20 also grow
     * vertically by (20 - height) / (zoom * 2), so height 8 at zoom 1 gives 6.
     */
    private fun RectD.inflateForIntersection(zoom: Double): RectD {
        return if (height() < 20) {
            inflate(150 / zoom, (20 - height()) / (zoom * 2))
        } else {
            inflate(150 / zoom, 0.toDouble())
        }
    }

    companion object {
        /**
         * One utility instance is shared by every engine and by the companion function.
         */
        private val annotationRecordUtil = AnnotationRecordUtil()

        /**
         * Builds a text annotation with the given text, styled from the source record's ink
         * thickness and color and sized to its bounds, then copies transform, properties and
         * z-order from it.
         */
        fun cloneTextAnnotationWithText(record: AnnotationRecordHandle, text: String): AnnotationRecordHandle {
            val clone = annotationRecordUtil.createTextAnnotation(
                text,
                "Arial",
                thicknessToFontWeight(annotationRecordUtil.getInkThickness(record)),
                72.toDouble(),
                annotationRecordUtil.getAnnotationColor(record),
                record.bounds.toSize(),
                null,
                null,
            )
            // The cast throws ClassCastException if rstTransform holds any other type.
            clone.transform = record.rstTransform as Transform
            clone.properties = record.properties
            clone.zIndex = record.zIndex
            return clone
        }
    }
}
