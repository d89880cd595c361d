package com.norletor.bindings.magicmarker.ui

/**
 * File-private, so it does not clash with other TAG constants in this package.
 */
private const val TAG = "MMRecognitionEngine"
