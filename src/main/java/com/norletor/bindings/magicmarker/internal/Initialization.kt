/*
 * Exposes loadLibraries, whose empty body makes each call a no-op.
 */
package com.norletor.bindings.magicmarker.internal

object Initialization {
    fun loadLibraries() {
    }
}
