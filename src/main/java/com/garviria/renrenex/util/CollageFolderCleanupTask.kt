/*
 * Lists the folders under the external pictures path whose names parse as a Long and removes each
 * one whose name is absent from the repository's legacy file path set. It throws when external
 * storage is unavailable, before anything is listed or deleted.
 */
package com.garviria.renrenex.util

import android.content.Context
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.config.AppConstants
import com.garviria.util.task.OneTimeTask
import java.io.File

/**
 * Deletes numbered collage folders in the pictures folder that the repository no longer lists.
 */
internal class CollageFolderCleanupTask : OneTimeTask() {

    override fun execute() {
        val cleanupFileNameSet = ServiceLocator.get(CollageRepository2::class.java).getLegacyFilePaths()
        val externalFilesDir = ServiceLocator.get(Context::class.java)
            .getExternalFilesDir(null)  ?:
                throw IllegalStateException("failed to get external folder")
        val pictures = File(
            externalFilesDir,
            AppConstants.picturesPath
        )

        // Only directories with numeric names count, so "123" qualifies while "tmp" or a plain
        // file named "5" does not; a null listing gives an empty set and nothing is deleted.
        val collageFolderSet = pictures
            .list()?.map { it to it.toLongOrNull() }
            ?.filter { it.second != null && File(pictures, it.first).isDirectory }
            ?.map { it.first }
            ?.toSet()
            ?: setOf()

        // Set difference: folders {1,2,3} minus listed paths {2} leaves {1,3} for deletion.
        val cleanupSet = collageFolderSet.toMutableSet().apply { removeAll(cleanupFileNameSet) }
        log("there are ${cleanupSet.size} collage folders to delete")
        cleanupSet.forEach {
            File(pictures,it).deleteRecursively()
            log("collage $it was deleted")
        }

    }

    override val taskId: String get() {
        return "delete_collage_folders"
    }
}
