/*
 * Declares keys for internal platform properties and RecognitionEngine extensions that return
 * fixed answers: setInternalParameter has an empty body, and each query gives the same constant
 * whatever the engine's state.
 */
@file:JvmName("RecognitionEngineExtensionsKt")

package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.enums.InkRecognitionType

/*
 * Internal platform property keys.
 */

const val INTERNAL_PROPERTY_HWRFAIL: String = "HWRFail"

const val INTERNAL_PROPERTY_DEBUGPROPERTIES: String = "DebugDumpAnnotationProperties"

internal fun RecognitionEngine.setInternalParameter(name: String, value: String?) { }

/*
* Whether recognition should be forced to fail; always false here.
* */
fun RecognitionEngine.shouldHWRFail() = false

fun RecognitionEngine.shouldSolveEquations() = false

const val INTERNAL_PROPERTY_HWRTYPEOVERRIDE: String = "HWRTypeOverride"

/**
 * Yields TEXT on every call, while isRecognitionOverrideSet reports false.
 */
fun RecognitionEngine.overrideRecognitionType() = InkRecognitionType.TEXT

fun RecognitionEngine.isRecognitionOverrideSet() = false
