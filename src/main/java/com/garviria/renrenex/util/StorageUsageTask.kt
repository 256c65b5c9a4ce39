/*
 * Periodic task, due every 14 days, that measures app storage and logs four sizes through
 * EventLogger, each formatted by FileUtils.formatSize with 2 as its second argument. The four
 * sizes are the private and external roots together, both cache folders, the pictures path and the
 * downloads path. execute times the measurement and logs the elapsed milliseconds. The task runs
 * only when the base schedule allows it and the injected experiment reports variant A, and
 * onSkipped tells these two reasons apart.
 */
package com.garviria.renrenex.util

import android.content.Context
import com.garviria.util.ServiceLocator
import com.garviria.util.config.AppConstants
import com.garviria.util.file.FileUtils
import com.garviria.util.task.PeriodicTask
import experiment.Experiment
import java.io.File
import logging.EventLogger

/**
 * Check storage size
 */
internal class StorageUsageTask : PeriodicTask() {

    override val intervalDays: Int get() {
        return priority
    }

    private val priority = 14
    private val taskName = "send_storage_usage"
    private val enabled = true
    /**
     * Looked up under the "storage_collect_enabled" name; its isVariantA gates shouldRun.
     */
    private val remoteConfig = ServiceLocator.get(Experiment::class.java, "storage_collect_enabled")
    private val analytics = ServiceLocator.get(EventLogger::class.java)
    /**
     * Directory sizes keyed by the hash of the absolute path, kept for the life of this instance.
     * A repeated directory reuses its first measurement, while plain files are measured each time.
     */
    private val sizeCache = HashMap<Int, Long>()

    private fun directorySize(file: File): Long {
        val hash=file.absolutePath.hashCode()
        if (file.isDirectory) {
            sizeCache[hash]?.let { return it }
        }

        val size = FileUtils.sizeOf(file)
        if (file.isDirectory) {
            sizeCache[hash] = size
        }
        return size
    }

    private fun reportStorageUsage() {
        val context = ServiceLocator.get(Context::class.java)
        // Both roots are the parents of the app's files folders, so each total covers the whole
        // app folder rather than only files.
        val localRoot = context.filesDir.parentFile ?: throw IllegalStateException("cannot access private root path")
        val publicFolder = context.getExternalFilesDir(null) ?: throw IllegalStateException("cannot access public file folder")
        val publicRoot = publicFolder.parentFile ?: throw IllegalStateException("cannot access public root path")
        val total = directorySize(localRoot) + directorySize(publicRoot)
        analytics.logEventWithParameters("storage_size_total", FileUtils.formatSize(total,2))

        // externalCacheDir is forced non-null, so a missing external cache throws here after the
        // total has already been logged.
        val cache = directorySize(context.cacheDir) + directorySize(context.externalCacheDir!!)
        analytics.logEventWithParameters("storage_size_cache", FileUtils.formatSize(cache,2))

        val userCollage = directorySize(File(publicFolder,AppConstants.picturesPath))
        analytics.logEventWithParameters("storage_size_user_collages", FileUtils.formatSize(userCollage,2))

        val downloads= directorySize(File(publicFolder,AppConstants.downloadsPath))
        analytics.logEventWithParameters("storage_size_bundles", FileUtils.formatSize(downloads,2))

    }

    override fun execute() {
        val t1 = System.currentTimeMillis()
        reportStorageUsage()
        val elapsed = System.currentTimeMillis() - t1
        analytics.logNSLoggerEvent(ServiceLocator.get(Context::class.java), "calculate storage", "calculated in $elapsed ms")
    }

    override val hasRun: Boolean get() {
        return enabled
    }

    override val taskId: String get() {
        return taskName
    }

    /**
     * If the base schedule says the task is not due, the base skip handling applies; otherwise the
     * skip came from the experiment flag and is only logged.
     */
    override fun onSkipped() {
        if (!super.shouldRun()) {
            super.onSkipped()
        } else {
            log("disabled by remote config")
        }
    }

    /**
     * The base check runs first, so the experiment is queried only when the task is due.
     */
    override fun shouldRun(): Boolean {
        return super.shouldRun() && remoteConfig.isVariantA
    }
}
