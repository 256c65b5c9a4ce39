/*
 * Every 30 days, empties the app's external cache directory taken from the Context held by
 * ServiceLocator. Each top-level entry is deleted recursively, but the directory itself is kept.
 */
package com.garviria.renrenex.util

import android.content.Context
import com.garviria.util.ServiceLocator
import com.garviria.util.task.PeriodicTask

internal class ExternalCacheCleanupTask : PeriodicTask() {
    private fun clearExternalCache(context: Context) {
        // externalCacheDir is null when external storage is unavailable, and the task then does
        // nothing.
        val dir = context.externalCacheDir ?: return
        if (!dir.exists()) return

        // listFiles returns null on an I/O error or for a non-directory.
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (file.exists())
                file.deleteRecursively()
        }
    }

    override fun execute() {
        clearExternalCache(ServiceLocator.get<Context>(Context::class.java))
    }

    override val hasRun get() = enabled

    override val taskId get() = taskName

    override val intervalDays get() = interval

    private val interval = 30
    private val taskName = "clean_up_cache_folder"
    private val enabled = true
}
