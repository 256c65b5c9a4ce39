/*
 * Runs a suspend task under a timeout that the task can pause and resume through the TimerHandle
 * it receives. awaitCompletion launches the task and a timer in its own scope. If the timer fires
 * first, it cancels that scope with TimeoutException as the cause. pause keeps the part of the
 * timeout not yet used, and resume starts a new timer with it.
 */
package com.garviria.util.coroutine

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SuspendTimerTask<T>(
  timeout: Duration,
  private val timeoutDispatcher: CoroutineDispatcher = Dispatchers.Default,
  private val getCurrentTime: () -> Long = { System.currentTimeMillis() },
  private val task: suspend TimerHandle.() -> T
) : TimerHandle {

  private var startTime = 0L
  // Shrinks on each pause: a 5s timeout paused after 2s leaves 3s for the next timer.
  private var remainingTimeout = timeout

  private var started = false
  private var finished = false
  private var timeoutActive = false

  private lateinit var scope: CoroutineScope
  private lateinit var runJob: Job
  private lateinit var timerJob: Job

  private fun startRemainingTimeout() {
    timerJob = scope.launch(timeoutDispatcher) {
      delay(remainingTimeout)
      // Cancelling the scope also cancels runJob, so the task stops with TimeoutException as the
      // cause.
      scope.cancel("timeout from SuspendTimerTask", cause = TimeoutException)
    }
    timeoutActive = true
  }

  override fun pause() {
    if (!started || !timeoutActive || finished) return
    timerJob.cancel()
    timeoutActive = false
    // keep only the part of the timeout that has not elapsed yet
    remainingTimeout -= (getCurrentTime() - startTime).milliseconds
  }

  override fun resume() {
    if (!started || timeoutActive || finished) return
    // Resetting startTime makes the next pause subtract only the time since this resume.
    startTime = getCurrentTime()
    startRemainingTimeout()
  }

  suspend fun awaitCompletion() : T {
    // A second call throws IllegalStateException.
    check(!started) { "SuspendTimerTask can be ran only once" }

    startTime = getCurrentTime()
    // The new SupervisorJob replaces the caller's Job in this context, so cancelling the scope on
    // timeout does not cancel the caller.
    scope = CoroutineScope(coroutineContext + SupervisorJob())
    started = true

    return suspendCoroutine {
      runJob = scope.launch {
        try {
          val result = task()
          it.resume(result)
          timerJob.cancel()
        } catch (e: Exception) {
          it.resumeWithException(e)
        }
        finished = true
      }
      startRemainingTimeout()
    }
  }
}
