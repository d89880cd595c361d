/*
 * A single shared instance that carries no data, so every reference is the same object.
 */
package com.norletor.bindings.magicmarker.models

internal object RecognizedInkActionSuspend : RecognizedInkActionBase()
