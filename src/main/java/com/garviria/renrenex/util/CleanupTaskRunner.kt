/*
 * Runs seven clean-up and storage tasks one after another in a fixed order, each through its own
 * run method.
 */
package com.garviria.renrenex.util

object CleanupTaskRunner {
    fun runAll() {
        FrequentCacheCleanupTask().run()
        CollageFolderCleanupTask().run()
        ExternalCacheCleanupTask().run()
        StorageUsageTask().run()
        CollageImageCacheCleanupTask().run()
        CleanUpUnsavedCollageTask().run()
        CameraFolderCleanupTask().run()
    }
}
