package com.garviria.util.task

import com.garviria.util.debug.recordException

/**
 * An AppStartTask that runs only once. The task is marked as complete and will not
 * run again.
 *
 * @see AppStartTask
 */
abstract class OneTimeTask : AppStartTask() {

    override val label: String = "[one-time]"

    override fun onSkipped() { log("previously ran") }

    override fun markDone() {
        preferences.edit().putBoolean(prefsKey, true).apply()
    }

    /**
     * If the stored value cannot be read as a boolean, it is removed and the task is skipped this
     * time. The next check reads the default false and runs the task.
     */
    override fun shouldRun(): Boolean = try {
        !preferences.getBoolean(prefsKey, false)
    } catch (e: Exception) {
        recordException(e)
        preferences.edit().remove(prefsKey).apply()
        false
    }
}
