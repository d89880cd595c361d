package com.norletor.bindings.magicmarker.internal.hwrservice.utils

import java.io.File

/**
 * Bytes of all files below this folder, counted recursively; 0 when it does not exist.
 */
fun File.dirLength(): Long = walkTopDown().filter { it.isFile }.sumOf { it.length() }
