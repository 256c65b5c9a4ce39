/*
 * Deletes files in the camera storage directory that no collage still references, as a periodic
 * task with a seven-day interval. execute lists the directory and collects the file names that
 * appear inside collage file-path strings. It deletes every listed name not in that set and logs
 * whether each delete worked. Collage paths come from one repository query, or, if that throws,
 * from separate lookups for each legacy collage id.
 */
package com.garviria.renrenex.util

import android.net.Uri
import app.util.tryOrNull
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.util.task.PeriodicTask
import java.io.File

/**
 * Task of deleting images in Camera Folder which are no longer used in collages.
 */
class CameraFolderCleanupTask : PeriodicTask() {
    override fun execute() {
        val cameraFolder = fileManager.getScopeDirectory(StorageScope.Camera)
        val imageNamesUsedByCollages = getCameraImageNames(cameraFolder)
        // The set difference keeps only unreferenced files: if the folder holds a.jpg and b.jpg
        // and a collage mentions a.jpg, only b.jpg is deleted.
        val imageNames = listCameraFileNames().minus(imageNamesUsedByCollages)
        imageNames.forEach { imageName ->
            val imagePath = "${cameraFolder.absolutePath}/$imageName"
            // File.delete reports failure by returning false rather than throwing, so one failed
            // delete does not stop the loop.
            val text = if (File(imagePath).delete()) "is deleted" else "fails to delete"
            log("image $imagePath $text")
        }
    }

    override val hasRun get() = enabled

    override val taskId get() = taskName

    override val intervalDays get() = interval

    private fun listCameraFileNames(): Set<String> =
        fileManager
            .getScopeDirectory(StorageScope.Camera)
            .list()
            .toSet()

    private fun getCameraImageNames(cameraFolder: File): Set<String> {
        // Matches file URIs under the camera folder ending in .jpg; the lazy group stops each
        // match at the first following .jpg.
        val regex = Regex(UriScheme.FILE.buildUri(cameraFolder.absolutePath) + "/(.*?).jpg")
        return loadCollageImagePaths()
            .asSequence()
            .flatMap { structure -> regex.findAll(structure).map { it.value } }
            .mapNotNull { Uri.parse(it).lastPathSegment }
            .toSet()
    }

    private fun loadCollageImagePaths() = try {
        collageRepository.getAllFilePaths()
    } catch (e: Throwable) {
        // Fallback path: each legacy id is parsed to Long and looked up on its own, and ids for
        // which tryOrNull yields null are skipped.
        collageRepository.getLegacyFilePaths()
            .mapNotNull { tryOrNull { collageRepository.getFilePathsForCollage(it.toLong()) } }
            .flatten()
    }

    private val interval = 7
    private val taskName = "clean_up_camera_folder"
    private val enabled = true
    private val collageRepository = ServiceLocator.get(CollageRepository2::class.java)
    private val fileManager = ServiceLocator.get(FileStore::class.java)
}
