package com.garviria.util.file

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.garviria.util.model.SharedImageFile
import java.io.File

/**
 * File storage interface.
 */
interface FileStore {
    /**
     * Returns the directory for the specified storage scope.
     */
    fun getScopeDirectory(scope: StorageScope): File

    /**
     * Saves a bitmap to disk and returns the file.
     */
    fun saveBitmap(bitmap: Bitmap, file: File): File

    /**
     * Creates a bitmap file from the given bitmap, file extension, and scope.
     */
    fun createBitmapFile(
        bitmap: Bitmap,
        fileExtension: FileExtension,
        scope: StorageScope,
        fileName: String? = null
    ): File

    /**
     * Creates an empty file with the given file extension and scope.
     */
    fun createEmptyFile(
        fileExtension: FileExtension,
        scope: StorageScope,
        fileName: String? = null
    ): File

    /**
     * Converts a private file to a cache file.
     */
    fun toCacheFile(file: File): File

    /**
     * Gets filename from path.
     */
    fun getFileNameFrom(path: String): String

    /**
     * Converts an internal file path to a user-facing relative path.
     */
    fun toDisplayPath(path: String): String

    /** Checks if the store is initialized and ready to use. */
    fun isReady(): Boolean

    /**
     * Builds an [Intent] for sharing the given [privateFile] to other apps.
     */
    fun createShareIntent(activityInfo: ActivityInfo?, privateFile: File): Intent

    /**
     * Prepares an [Intent] for sharing together with its [SharedImageFile].
     */
    fun resolveShareTarget(context: Context, packageManager: PackageManager): Pair<Intent, SharedImageFile>
}
