/*
 * Wall-clock time helpers plus a monotonic elapsed counter that runs from when the companion is
 * initialized.
 */
package com.garviria.util

import java.text.SimpleDateFormat

class TimeUtil {
  companion object TimeHelper {
    // Monotonic time taken when this class is loaded
    val startNanos: Long

    init {
      startNanos = System.nanoTime()
    }

    val currentMillis: Long
      get() = System.currentTimeMillis()

    val elapsedNanos: Long
      get() = System.nanoTime() - startNanos

    fun parseMillis(time: String, format: String): Long {
      // Uses the default locale and time zone, and unparsable input throws ParseException.
      val sdf = SimpleDateFormat(format)
      return sdf.parse(time).time
    }

    fun isInFuture(time: String, format: String): Boolean {
      val targetTime = parseMillis(time, format)
      // The target must be strictly later than now, so equal millis do not count as future.
      return currentMillis < targetTime
    }
  }
}
