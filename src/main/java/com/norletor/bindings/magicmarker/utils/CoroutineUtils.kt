/*
 * Provides single-thread executors and coroutine dispatchers whose thread carries a given name and
 * logs its start, end and failures. namedSingleThreadDispatcher wraps namedSingleThreadExecutor,
 * so its coroutines run one task at a time.
 */
package com.norletor.bindings.magicmarker.utils

import android.util.Log

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Coroutine dispatcher backed by a single thread named _name, which logs when the thread
 * starts, finishes or fails.
 */
fun namedSingleThreadDispatcher(name: String): ExecutorCoroutineDispatcher {
    return namedSingleThreadExecutor(name).asCoroutineDispatcher()
}

/**
 * Core size 0, maximum 1, unbounded queue: one thread starts on demand and exits after 10 idle
 * seconds, and a later task starts another with the same name. Rejected tasks are only logged.
 */
fun namedSingleThreadExecutor(name: String): ThreadPoolExecutor {
    return ThreadPoolExecutor(
            0,
            1,
            10L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            { r ->
                Thread(
                        {
                            // r is the pool's worker loop, so these logs mark the thread's
                            // lifetime, not each task; errors are logged and rethrown.
                            try {
                                Log.d(TAG, "Starting named thread: $name")
                                r.run()
                                Log.d(TAG, "Finishing named thread: $name")
                            } catch (e: Throwable) {
                                Log.e(TAG, "Error from named thread: $name")
                                throw e
                            }
                        },
                        name)
            },
            { _, _ ->
                Log.e(TAG, "Scheduled task after shutdown")
            }
    )
}

private const val TAG = "MMCoroutineUtil"
