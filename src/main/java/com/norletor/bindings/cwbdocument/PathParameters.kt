package com.norletor.bindings.cwbdocument

/**
 * Wrapper for pen, path string needed to construct a path.
 */
public data class PathParameters(
    val path: String,
    val pen: Pen = Pen(0, 1.0f)
)
