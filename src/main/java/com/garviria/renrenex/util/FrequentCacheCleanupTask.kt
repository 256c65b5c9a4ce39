/*
 * Empties the public cache directory scoped for frequent clearing, deleting each top-level entry
 * recursively while keeping the folder itself. As a TransientTask it declares only a task id and
 * no interval.
 */
package com.garviria.renrenex.util

import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.util.task.TransientTask

/**
 * This task cleans up the frequently cleared public cache folder.
 */
internal class FrequentCacheCleanupTask : TransientTask() {
    override fun execute() {
        val frequentClearFolder = ServiceLocator.get(FileStore::class.java)
            .getScopeDirectory(StorageScope.PublicCacheFrequentClear)

        if (!frequentClearFolder.exists()) return

        // listFiles can return null even after the exists check, for example on an I/O error.
        val files = frequentClearFolder.listFiles() ?: return

        for (file in files) {
            if (file.exists())
                file.deleteRecursively()
        }
    }

    override val taskId get() = taskName

    private val taskName = "clean_up_cache_folder"
}
