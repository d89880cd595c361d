/*
 * Pairs a queued locale with the deferred its caller awaits.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice

import java.io.File

import kotlinx.coroutines.CompletableDeferred

internal data class InstallRequest(
    val locale: String,
    val complete: CompletableDeferred<File>
)
