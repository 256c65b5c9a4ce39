package com.garviria.util.task

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logError
import com.garviria.util.debug.recordException

/**
* A class to manage running a Task only optionally, depending on its state.
*/
abstract class AppStartTask {

    /**
     * Lazy, so the Context is fetched from ServiceLocator on first preference access, not at
     * construction.
     */
    protected val preferences: SharedPreferences by lazy(DefaultPreferences)

    protected open val label: String = ""

    private val tag: String = "AppStartTask"

    private var ran = false

    /**
     * Whether this task has been executed.
     */
    protected open val hasRun get() = ran

    /**
     * ID of this task which uniquely identifies it.
     */
    protected abstract val taskId: String

    /**
     * Key for shared preferences of this task.
     */
    protected val prefsKey: String
        get() = "app_start_task_$taskId"

    /**
     * The actual work executed by this task object.
     */
    protected abstract fun execute()

    /**
     * The contract which determines when this task should be run. Each implementation of this
     * method must ensure that the task never runs in a bad state.
     */
    protected abstract fun shouldRun(): Boolean

    /**
     * An extension point which allows task classes to adjust the state of
     * things after a successful run.
     */
    protected abstract fun markDone()

    /**
     * For example, label "[one-time]" with taskId "x" logs "[one-time][x] task started".
     */
    protected fun log(msg: String) =
            logDebugWithTag("$label[$taskId] $msg", tag)

    open fun onSkipped() { }

    open fun onSuccess() {
        markDone()
    }

    open fun cleanup() {
        // Marks the task done only when hasRun reports true; the failure path relies on this.
        if (hasRun) markDone()
    }

    /**
     * markDone is reached only after execute returns. If onSuccess or markDone throws, that is
     * also caught and cleanup runs.
     */
    fun run() {
        if (!shouldRun()) {
            onSkipped()
            return
        }

        log("task started")

        val startTime = System.currentTimeMillis()

        try {
            execute()
            // The end time is taken before onSuccess, so the logged duration covers execute alone.
            val endTime = System.currentTimeMillis()
            onSuccess()
            log("the task completed in ${endTime - startTime} ms")
        } catch (e: Exception) {
            // Only Exception is caught; Errors propagate to the caller of run().
            logError(msg = "[$taskId] the task failed", tag = tag, throwable = e)
            recordException(e)
            cleanup()
        }
    }

    private object DefaultPreferences : () -> SharedPreferences {

        override fun invoke(): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(ServiceLocator[Context::class])
        }
    }
}
