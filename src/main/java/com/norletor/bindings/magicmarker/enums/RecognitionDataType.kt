package com.norletor.bindings.magicmarker.enums

/**
 * Form of a recognition result: plain text, text candidates joined with "|*|", or the JIIX,
 * MathML, SVG or shape text export of the recognizer. NONE when there is no result.
 */
enum class RecognitionDataType {
    NONE,
    TEXT,
    TEXT_OPTIONS,
    JIIX,
    MATHML,
    SVG,
    SHAPETEXT,
}
