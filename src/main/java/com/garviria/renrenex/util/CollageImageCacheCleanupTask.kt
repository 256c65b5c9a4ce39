/*
 * Periodic task that takes the file paths the repository reports as modified after the stored
 * last-clean timestamp and keeps those that parse as Long IDs. It loads each collage in turn and
 * passes it to the file manager's collectFilePaths. forceRun lets a caller bypass the base class's
 * schedule check.
 */
package com.garviria.renrenex.util

import android.annotation.SuppressLint
import com.garviria.renrenex.repository.CollageFileManager
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.observeComputationObservable
import com.garviria.util.task.PeriodicTask
import io.reactivex.Observable

/**
 * Loads every collage changed since the last clean-up and hands it to the [CollageFileManager].
 */
class CollageImageCacheCleanupTask(private val forceRun: Boolean = false) : PeriodicTask() {

    /**
     * The interval comes from priority, so the task is due every 7 days.
     */
    override val intervalDays: Int get() {
        return priority
    }

    private val priority: Int = 7
    private val taskName = "clean_up_unused_collage_image_cache"
    private val enabled = true

    @SuppressLint("CheckResult")
    override fun execute() {
        // Used only in the debug log; doOnNext receives items one at a time after concatMapSingle,
        // so the count runs 1..collageCount in order.
        var index = 1

        val fileManager = ServiceLocator.get(CollageFileManager::class.java)
        val repo = ServiceLocator.get(CollageRepository2::class.java)

        // With no saved time the stamp is 0, so every path modified after 0 is considered;
        // non-numeric paths are dropped.
        val ids = repo.findFilePathsModifiedAfter(readLastCleanTime())
            .mapNotNull { it.toLongOrNull() } // map to valid IDs
        val collageCount = ids.size
        // concatMapSingle loads one collage at a time and keeps the ID order; the Disposable
        // returned by subscribe is discarded.
        Observable.fromIterable(ids)
            .observeComputationObservable()
            .concatMapSingle { id -> repo.loadCollageData(id) }
            .doOnNext { c ->
                logDebugWithTag("cleaning $index/$collageCount th collage", taskId)
                fileManager.collectFilePaths(c)
                index++
            }
            .subscribe()
    }

    private fun readLastCleanTime(): Long {
        // Reads under the base class's prefsKey, defaulting to 0.
        val cleanTimeStamp = preferences.getLong(prefsKey, 0)
        logDebugWithTag("last clean time stamp $cleanTimeStamp", taskId)
        return cleanTimeStamp
    }

    /**
     * Always true, because enabled is fixed.
     */
    override val hasRun: Boolean get() {
        return enabled
    }

    override val taskId: String get() {
        return taskName
    }

    /**
     * When forceRun is true the base check is never evaluated.
     */
    override fun shouldRun(): Boolean {
        return forceRun || super.shouldRun()
    }
}
