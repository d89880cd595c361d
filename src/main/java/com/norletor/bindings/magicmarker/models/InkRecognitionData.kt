package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.magicmarker.enums.RecognitionDataType

/**
 * Holds different representation
 * of the ink recognition data
 *
 * @property imageFilePath path to cws document recognition image file
 * @property recognitionData recognition data as string
 * @property dataType indicates data type of the ink recognition data,
 *                    [RecognitionDataType] NONE by default
 */
internal data class InkRecognitionData(
    val imageFilePath: String? = null,
    val recognitionData: String? = null,
    val dataType: RecognitionDataType = RecognitionDataType.NONE
)
