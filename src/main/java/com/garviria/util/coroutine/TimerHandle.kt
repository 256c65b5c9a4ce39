package com.garviria.util.coroutine

interface TimerHandle {
  /**
   * Pause the timeout clock, so no timeout happens while it is paused.
   */
  fun pause()

  /**
   * Resume the timeout clock.
   */
  fun resume()

  /**
   * As a shortcut to pause, execute the action, and resume a timer.
   */
  suspend fun <T> pauseAndResumeFor(block: suspend () -> T) : T {
    pause()
    // The clock stays paused while block runs, so its duration is not counted.
    try {
      return block()
    } finally {
      resume()
    }
  }
}
