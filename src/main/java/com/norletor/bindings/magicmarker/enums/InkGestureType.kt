package com.norletor.bindings.magicmarker.enums

/**
 * Editing gestures recognized in ink: scratch out to delete, and marks that insert a space or
 * text.
 */
enum class InkGestureType {
    DELETE,
    INSERT_SPACE,
    INSERT_TEXT,
}
