package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.util.debug.logDebug
import io.reactivex.Single

/**
 * Logs how long the work took, counted from startTime (epoch millis), once it succeeds.
 */
fun <T : Any> Single<T>.withStartTime(startTime: Long): Single<T> =
    doOnSuccess { logDebug("Timing", "done in ${System.currentTimeMillis() - startTime} ms") }
