/*
 * Kinds of ink gesture that insert text, insert space or delete text.
 */
package com.norletor.bindings.magicmarker

enum class InkTextEditGestureType {
    INSERT_TEXT_GESTURE,
    INSERT_SPACE_GESTURE,
    DELETE_TEXT_GESTURE
}
