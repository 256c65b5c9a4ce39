package com.garviria.renrenex.util

import android.annotation.SuppressLint
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.subscribeIoObserveIoSingle
import com.garviria.util.task.PeriodicTask
import io.reactivex.Observable

/**
 * Periodic task that removes collages that were never saved by the user.
 *
 * Handles each listed collage id through the repository. Runs every 7 days,
 * or whenever forced.
 */
class CleanUpUnsavedCollageTask(
    private val forceRun: Boolean = false
) : PeriodicTask() {

    private val taskName = "clean_up_unsaved_collage"

    override val taskId: String get() = taskName

    /**
     * The 7-day interval is consulted by super.shouldRun().
     */
    override val intervalDays: Int get() = 7

    override val hasRun: Boolean get() = true

    /**
     * forceRun bypasses the interval check entirely.
     */
    override fun shouldRun(): Boolean = forceRun || super.shouldRun()

    /**
     * The Disposable is discarded and the work is handed off asynchronously, so execute() returns
     * before any collage is processed.
     */
    @SuppressLint("CheckResult")
    override fun execute() {
        val collageRepo = ServiceLocator.get<CollageRepository2>()
        // Each entry is parsed with toLong(), so entries are expected to be numeric ids.
        Observable.fromIterable(collageRepo.getTrashedFilePaths())
            .flatMapSingle { path -> collageRepo.restoreCollage(path.toLong()) }
            .doOnNext { cPath ->
                logDebugWithTag("Removed collage $cPath wasn't saved by user", taskId)
            }
            .toList()
            .subscribeIoObserveIoSingle()
            .subscribe()
    }
}
