/*
 * Runs a task once at least intervalDays whole days have passed since the timestamp that markDone
 * stores under prefsKey. A missing timestamp reads as 0, so the first check sees decades elapsed.
 */
package com.garviria.util.task

import com.garviria.util.debug.recordException
import java.util.concurrent.TimeUnit

/**
 * An AppStartTask that runs every x number of days.
 *
 * @see AppStartTask
 */
abstract class PeriodicTask : AppStartTask() {

    override val label: String = "[periodical]"

    abstract val intervalDays: Int

    private val daysSinceLastRun: Int
        get() = try {
            val diff = System.currentTimeMillis() -
                    preferences.getLong(prefsKey, 0)
            // toDays truncates, so a timestamp 36 hours old gives 1. A read failure clears the key
            // and returns -1, which skips this check.
            TimeUnit.MILLISECONDS.toDays(diff).toInt()
        } catch (e: Exception) {
            recordException(e)
            preferences.edit().remove(prefsKey).apply()
            -1
        }

    override fun onSkipped() { log("${intervalDays - daysSinceLastRun} more days before next run") }

    override fun markDone() {
        preferences.edit().putLong(prefsKey, System.currentTimeMillis()).apply()
    }

    override fun shouldRun(): Boolean = daysSinceLastRun >= intervalDays
}
