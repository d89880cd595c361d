/*
 * Keeps handwriting recognition ready for the locale an IHWRService reports, using one iink Engine
 * plus ML Kit digital-ink recognizers for text, shapes and emoji. Construction creates the engine
 * and its content package, then in a coroutine resolves the service, builds HWRSettings,
 * configures the engine and subscribes to locale changes. configureRecognitionEngine publishes the
 * configured engine through engineFlow, clearing it to null while a reconfiguration job runs, and
 * getEngine suspends until it is non-null again. withEditor either hands the ML Kit recognizers to
 * the caller's block or builds a temporary renderer, editor and part that it tears down afterward.
 * close releases the package, recognizers and engine.
 */
package com.norletor.bindings.magicmarker.internal

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.digitalink.DigitalInkRecognition
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions
import com.evtatec.iink.ContentPackage
import com.evtatec.iink.Engine
import com.norletor.bindings.iQVersion
import com.norletor.bindings.magicmarker.HWRSettings
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionEngineType
import com.norletor.bindings.magicmarker.internal.hwrservice.LocalHWRService
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.myscript.certificate.MyCertificate
import com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation.FontMetricsProvider
import com.norletor.commonframework.handwritingrecognition.HWRLocale
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import com.norletor.commonframework.handwritingrecognition.service.IHWRService
import java.io.Closeable
import java.io.File
import java.util.HashSet
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * hwrScope runs the setup coroutine and every configuration job, so cancelling that scope also
 * stops them.
 */
internal class HWR(
  private val context: Context,
  private val hwrScope: CoroutineScope
) : Closeable {

  private val hwrBaseDir = File(context.filesDir, "HWR")
  private val engine: Engine = Engine.create(MyCertificate.getBytes())
  private val contentPackage: ContentPackage
  /**
   * A random UUID name gives each HWR instance its own package, which close deletes again with
   * deletePackage.
   */
  private val packageName = UUID.randomUUID().toString() + ".iink"
  /**
   * Null while no configured engine is available; a finished configuration job sets it to the same
   * engine instance, which resumes callers waiting with filterNotNull().first().
   */
  internal val engineFlow = MutableStateFlow<Engine?>(null)
  private var configureRecognitionEngineJob: Job? = null
  @Volatile
  private var closed = false
  private var localeListenerHandler: IHWRListenerHandler? = null
  /**
   * Both lateinit fields are assigned only inside the setup coroutine; if service retrieval fails
   * they stay uninitialized, which is why withEditor checks ::settings.isInitialized and settings
   * reads sit inside try blocks.
   */
  private lateinit var hwrService: IHWRService
  private lateinit var settings: HWRSettings
  /**
   * Locale applied by the latest configuration job; getEngine and the locale listener compare
   * against it to skip needless reconfiguration.
   */
  private var localeUsedForEngine: HWRLocale? = null
  private val remoteModelManager = RemoteModelManager.getInstance()
  private var model: DigitalInkRecognitionModel? = null
  private var recognizer: DigitalInkRecognizer? = null

  /**
   * The shape and emoji recognizers are created once by checkAndDownloadOtherModels and survive
   * locale changes, unlike recognizer, which setModel replaces per locale.
   */
  private var shapeRecognizer: DigitalInkRecognizer? = null

  private var emojiRecognizer: DigitalInkRecognizer? = null

  init {
    // Created synchronously, so withEditor can create parts in it as soon as the constructor
    // returns.
    contentPackage = engine.createPackage(packageName)

    // The constructor returns before hwrService and settings exist; everything below runs later on
    // hwrScope.
    hwrScope.launch {
      if (iQVersion.isIQ4()) {
        hwrService = LocalHWRService(context, hwrScope, hwrBaseDir)
      } else {
        try {
          // Waits for the first non-null service from the legacy client's flow; a failure ends
          // setup here, leaving settings uninitialized and the engine unconfigured.
          hwrService = HWRServiceClientLegacy.getInstance(context).hwrService.filterNotNull().first()
        } catch (e: Exception) {
          Log.e("HWR", "Failed to retrieve HWR service to listen for locale changes.", e)
          return@launch
        }
      }

      settings = HWRSettings(context, hwrScope, hwrBaseDir, hwrService)

      // Initial configuration without an override, so the locale comes from settings.
      configureRecognitionEngine()

      // Listen for HWR Service locale change
      try {
        localeListenerHandler = hwrService.addCurrentLocaleListener(object : IHWRCurrentLocaleListener.Stub() {
          override fun onChange(locale: String) {
            // Ignored after close and when the new name equals the locale already applied, e.g. an
            // engine on locale X receiving "X" does nothing.
            if (!closed && locale != localeUsedForEngine?.name) {
              Log.d("HWR", "Reconfigure HWR engine using locale: $locale")
              configureRecognitionEngine()
            }
          }
        })
      } catch (e: Exception) {
        Log.e("HWR", "Failed to listen for HWR locale changes.", e)
      }

    }
  }

  private suspend fun getEngine(localeOverride: HWRLocale?): Engine {
    // Precedence is the override, then the settings locale, then HWRServiceDefaultLocale if that
    // lookup throws, including when settings was never initialized.
    val currentLocale = localeOverride ?: try {
      settings.getCurrentLocale()
    } catch (e: Exception) {
      Log.e("HWR", "Could not get current locale. Default to ${HWRServiceDefaultLocale.name}")
      HWRServiceDefaultLocale
    }
    // Only a differing locale triggers reconfiguration; otherwise this just waits for the current
    // engine.
    if (currentLocale != localeUsedForEngine) {
      configureRecognitionEngine(currentLocale)
    }
    // Suspends until some configuration job publishes the engine; a job that returns early leaves
    // engineFlow null, so this keeps waiting for a later successful job.
    return engineFlow.filterNotNull().first()
  }

  override fun close() {
    // Set first so locale callbacks arriving during shutdown no longer start configuration jobs.
    closed = true
    try {
      localeListenerHandler?.cancel()
    } catch (e: Exception) {
      Log.e("HWR", "Failed to stop listening for HWR locale changes.", e)
    }
    // The job is cancelled without joining; the package is closed and deleted before the engine
    // itself is closed.
    configureRecognitionEngineJob?.cancel()
    contentPackage.close()
    engine.deletePackage(packageName)
    recognizer?.close()
    recognizer = null
    shapeRecognizer?.close()
    shapeRecognizer = null
    emojiRecognizer?.close()
    emojiRecognizer = null
    engine.close()
  }

  suspend fun <T> withEditor(
    type: InkRecognitionType,
    solveEquations: Boolean,
    metrics: DisplayMetrics,
    xdpi: Float,
    ydpi: Float,
    viewWidth: Int,
    viewHeight: Int,
    inkProperties: InkPropertyData,
    localeOverride: HWRLocale? = null,
    block: (InkInjector) -> T
  ): T {

    // Use ML Kit for text, shape, and emoji recognition
    if (::settings.isInitialized && settings.shouldUseNativeHWR() && (type == InkRecognitionType.TEXT || type == InkRecognitionType.SHAPE || type == InkRecognitionType.EMOJI)) {
      // ML Kit path: no editor is built and no engine is awaited, and any recognizer not yet
      // created is passed as null. When settings is uninitialized the iink path below is used
      // instead.
      return block(
        InkInjector(
          null,
          recognizer,
          shapeRecognizer,
          emojiRecognizer,
          RecognitionEngineType.MLKIT
        )
      )
    }

    val engine = getEngine(localeOverride)

    // A fresh renderer and editor per call, both closed in the finally block after block returns.
    val renderer = engine.createRenderer(xdpi, ydpi, null)
    val editor = engine.createEditor(renderer)
    editor.setFontMetricsProvider(
      FontMetricsProvider(
        metrics,
        HashMap()
      )
    )

    editor.setViewSize(viewWidth, viewHeight)
    editor.configuration.setBoolean("export.jiix.glyphs", false)

    // Formats the color as at least six upper-case hex digits, e.g. 0xFF0000 gives "#FF0000"; an
    // Int with alpha bits such as 0xFFFF0000 gives all eight digits, "#FFFF0000".
    val colorString = String.format("#%06X", inkProperties.color)

    // SHAPE and DIAGRAM both create "Diagram" parts, but only DIAGRAM gets a theme; TEXT, EMOJI
    // and any other type fall to the "Text" branch.
    val part = when (type) {
      InkRecognitionType.MATH -> {
        // Configure theme and math solver
        editor.setTheme(".math { color: $colorString; }")
        editor.configuration.setBoolean("math.solver.enable", solveEquations)
        contentPackage.createPart("Math")
      }
      InkRecognitionType.SHAPE -> {
        contentPackage.createPart("Diagram")
      }
      InkRecognitionType.DRAWING -> {
        // Configure theme for drawings
        editor.setTheme(".drawing { color: $colorString; }")
        contentPackage.createPart("Drawing")
      }
      InkRecognitionType.DIAGRAM -> {
        // Configure to recognize polylines
        val penWidth = inkProperties.lineThickness
        // The polyline brush and the pen width taken from lineThickness shape how diagram strokes
        // are drawn.
        editor.setTheme(".diagram { color: $colorString; -myscript-pen-brush: Polyline; -myscript-pen-width: $penWidth }")
        contentPackage.createPart("Diagram")
      }
      else -> {
        // Configure text theme
        editor.setTheme(".text { font-size: ${inkProperties.fontSize.toInt()}; font-family: ${inkProperties.fontFamily}; }")
        contentPackage.createPart("Text")
      }
    }
    editor.setPart(part)


    // block is not a suspend function and runs inside the try, so the editor is valid only during
    // it; cleanup then removes the part from the shared package and closes everything in reverse
    // order of creation.
    try {
      return block(InkInjector(editor, recognizer, shapeRecognizer, emojiRecognizer, RecognitionEngineType.MYSCRIPT))
    } finally {
      contentPackage.removePart(part)
      part.close()
      editor.close()
      renderer.close()
    }
  }

  @Synchronized
  private fun configureRecognitionEngine(localeOverride: HWRLocale? = null) {
    // Clear any previous configuration.
    this.engineFlow.value = null
    // Keep a reference on previous job to cancelAndWait it.
    val previousConfigureRecognitionEngineJob = configureRecognitionEngineJob
    // Start a job to configure recognition engine.
    configureRecognitionEngineJob = hwrScope.launch {
      // Waiting for the previous job to finish cancelling keeps two jobs from changing the engine
      // configuration and recognizers at the same time.
      previousConfigureRecognitionEngineJob?.cancelAndJoin()

      // Get the current locale.
      val currentLocale = localeOverride ?: try {
        settings.getCurrentLocale()
      } catch (e: Exception) {
        Log.e("HWR", "Unable to retrieve current HWR locale")
        // Returning here leaves engineFlow null until a later job succeeds.
        return@launch
      }

      Log.d("HWR", "HWR engine is using locale: $currentLocale")

      // Get the text data folder path for the current locale.
      val localTextConfDir = try {
        getLocalTextConfDir(currentLocale)
      } catch (e: Exception) {
        Log.e(
          "HWR",
          "No data for HWR locale",
          e
        )
        return@launch
      }

      // Replaces the text recognizer with one for the locale name read as a language tag; if no
      // model matches, model stays null and the download check below is skipped.
      setModel(currentLocale.name)

      // The download status task is started but not awaited, so configuration continues while any
      // download runs in the background.
      if (model != null) checkIsModelDownloaded().onSuccessTask { isDownloaded ->
        if (!isDownloaded) {
          Log.i("HWR", "Model not downloaded yet, downloading...")
          download(model).onSuccessTask {
            Log.i("HWR", "Model successfully downloaded")
            Tasks.forResult("Model successfully downloaded")
          }
          Tasks.forResult("Model not downloaded yet")
        } else {
          Tasks.forResult("Model already downloaded")
        }
      }

      // Recorded before the engine settings are applied and engineFlow is published.
      localeUsedForEngine = currentLocale
      checkAndDownloadOtherModels()

      // Find the text configuration files within the data folder and add the fallback config folder.
      // If current folder is the same as fallback, avoid redundancy
      val textConfDirPaths = if (localTextConfDir == context.defaultHWRAssetsFolder()) {
        arrayOf("$localTextConfDir/conf")
      } else {
        arrayOf(
          "$localTextConfDir/conf",
          "${context.defaultHWRAssetsFolder()}/conf"
        )
      }

      Log.d(
        "HWR",
        "Configuration search paths for locale $currentLocale are ${textConfDirPaths.toList()}"
      )

      // These settings apply to the single shared engine, so every editor created afterward uses
      // them; temporary package files go to filesDir/tmp.
      engine.configuration.let { configuration ->
        configuration.setStringArray("configuration-manager.search-path", textConfDirPaths)
        configuration.setString(
          "content-package.temp-folder",
          "${context.filesDir.path}${File.separator}tmp"
        )
        configuration.setString("lang", currentLocale.name)
        configuration.setBoolean("text.guides.enable", false)
        configuration.setBoolean("gesture.enable", false)
        configuration.setBoolean("diagram.convert.text", false)
        configuration.setNumber("export.image-max-size", 1500)
        configuration.setNumber("export.image-resolution", 72)
      }

      // Trigger engine flow
      engineFlow.value = engine
    }
  }

  /**
   * Turns the callback-based service call into a suspend function: onResult resumes with the
   * bundle and onFail resumes with an Exception carrying the service's message.
   */
  internal suspend fun getLocalTextConfDir(locale: HWRLocale): String {

    val result = suspendCoroutine { continuation ->
      hwrService.getLocalTextDataPath(locale.name, object : IHWRBundleResult.Stub() {
        override fun onResult(result: Bundle) {
          continuation.resume(result)
        }

        override fun onFail(error: String) {
          continuation.resumeWithException(Exception(error))
        }
      })
    }

    // The default locale's path is accepted even if it does not exist on disk.
    val path = result.getString("path").takeIf {
      // A missing "path" entry is rejected; for any locale other than the default one the path
      // must also exist on disk.
      it != null && (locale == HWRServiceDefaultLocale || File(it).exists())
    }
    return path ?: throw Exception("Unable to get the path to text assets files for: $locale")
  }

  /**
   * Returns a status message; an empty string when the tag cannot be parsed. Either way the
   * previous recognizer has already been closed and model cleared.
   */
  internal fun setModel(textModelLanguage: String): String {
    // Close previous recognizer
    model = null
    recognizer?.close()
    recognizer = null
    val modelIdentifier = try {
      DigitalInkRecognitionModelIdentifier.fromLanguageTag(textModelLanguage)
    } catch (e: MlKitException) {
      Log.e("HWR", "Failed to parse language '$textModelLanguage'")
      return ""
    }
    if (modelIdentifier == null) {
      return "No model for language: $textModelLanguage"
    }
    val model = DigitalInkRecognitionModel.builder(modelIdentifier).build()
    this.model = model
    recognizer = DigitalInkRecognition.getClient(
      DigitalInkRecognizerOptions.builder(
        model
      ).build()
    )
    Log.i(
      "HWR", "Model set for language '$textModelLanguage' ('${modelIdentifier.languageTag}" +
        "').")
    return "Model set for language: $textModelLanguage"
  }

  @Suppress("unused")
  private  fun getDownloadedModelLanguages(): Task<Set<String>> {
    return remoteModelManager
      .getDownloadedModels(DigitalInkRecognitionModel::class.java)
      .onSuccessTask { remoteModels: Set<DigitalInkRecognitionModel> ->
        val output: MutableSet<String> = HashSet()
        for (model in remoteModels) {
          output.add(model.modelIdentifier.languageTag)
        }
        Log.i("HWR", "Downloaded models for languages:$output")
        Tasks.forResult(output.toSet())
      }
  }

  /**
   * A null model yields an already completed task; on failure the listener only logs, and the
   * returned task still fails.
   */
  internal  fun download(dlModel: DigitalInkRecognitionModel?): Task<String> {
    val message = "Downloaded model successfully"
    return if (dlModel == null) {
      Tasks.forResult("Model not selected.")
    } else {
      remoteModelManager
        .download(dlModel, DownloadConditions.Builder().build())
        .onSuccessTask {
          Log.i("HWR", "Model download succeeded.")
          Tasks.forResult(message)
        }
        .addOnFailureListener { e -> Log.e("HWR", "Error while downloading the model: $e") }
    }
  }

  internal fun checkIsModelDownloaded(): Task<Boolean> {
    // Precondition: model must be set, which the configuration job checks before calling this.
    return remoteModelManager.isModelDownloaded(model!!)
  }

  @Suppress("unused")
  private fun deleteActiveModel(): Task<String> {
    if (model == null) {
      Log.i("HWR", "Model not set")
      return Tasks.forResult("Model not set")
    }
    // Deletion is attempted only after confirming the model is on the device; otherwise a
    // completed task with a message is returned.
    return checkIsModelDownloaded()
      .onSuccessTask { isDownloaded: Boolean ->
        if (!isDownloaded) {
          return@onSuccessTask Tasks.forResult("Model not downloaded yet")
        }
        remoteModelManager
          .deleteDownloadedModel(model!!)
          .onSuccessTask {
            Log.i("HWR", "Model successfully deleted")
            Tasks.forResult("Model successfully deleted")
          }
      }
      .addOnFailureListener { e -> Log.e("HWR", "Error while model deletion: $e") }
  }

  /**
   * Each recognizer is created right away, before its model is confirmed downloaded, while any
   * needed download starts in the background; the null checks mean later configuration jobs reuse
   * the existing clients.
   */
  internal  fun checkAndDownloadOtherModels(){
    if (shapeRecognizer == null) {
      val shapeModelIdentifier =
        DigitalInkRecognitionModelIdentifier.SHAPES
      val shapeModel =
        DigitalInkRecognitionModel.builder(shapeModelIdentifier)
          .build()
      shapeRecognizer = DigitalInkRecognition.getClient(
        DigitalInkRecognizerOptions.builder(
          shapeModel
        ).build()
      )
      remoteModelManager
        .isModelDownloaded(shapeModel)
        .onSuccessTask { isDownloaded: Boolean ->
          if (!isDownloaded) {
            Log.i("HWR", "Shape model not downloaded yet, downloading...")
            download(shapeModel).onSuccessTask {
              Log.i("HWR", "Shape model successfully downloaded")
              Tasks.forResult("Shape model successfully downloaded")
            }
            return@onSuccessTask Tasks.forResult("Shape model not downloaded yet")
          }
          Tasks.forResult("Shape model already downloaded")
        }
    }

    if (emojiRecognizer == null) {
      val emojiModelIdentifier =
        DigitalInkRecognitionModelIdentifier.EMOJI
      val emojiModel =
        DigitalInkRecognitionModel.builder(emojiModelIdentifier)
          .build()
      emojiRecognizer = DigitalInkRecognition.getClient(
        DigitalInkRecognizerOptions.builder(
          emojiModel
        ).build()
      )
      remoteModelManager
        .isModelDownloaded(emojiModel)
        .onSuccessTask { isDownloaded: Boolean ->
          if (!isDownloaded) {
            Log.i("HWR", "Emoji model not downloaded yet, downloading...")
            download(emojiModel).onSuccessTask {
              Log.i("HWR", "Emoji model successfully downloaded")
              Tasks.forResult("Emoji model successfully downloaded")
            }
            return@onSuccessTask Tasks.forResult("Emoji model not downloaded yet")
          }
          Tasks.forResult("Emoji model already downloaded")
        }
    }
  }

}
