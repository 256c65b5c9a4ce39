/*
 * Runs task under a pausable timeout and suspends until its result.
 */
package com.garviria.util.coroutine

import kotlin.time.Duration

suspend fun <T>withTimeout(timeout: Duration, task: suspend TimerHandle.() -> T) : T {
  return SuspendTimerTask(timeout, task = task).awaitCompletion()
}
