package com.garviria.util.file

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import app.util.tryOrNull
import com.garviria.util.config.AppConstants
import com.garviria.util.debug.recordException
import com.garviria.util.model.SharedImageFile
import media.ItemState
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * FileManager provides a concrete implementation of the FileStore interface for managing
 * file storage and operations for the images and video in collage app.
 *
 * This class handles various functionalities such as:
 * - Storage scope management (private, cache, bundle storage)
 * - File and directory creation based on storage scope
 * - Sharing operations Intent creation
 * - File copying capabilities to public storage
 * - Bitmap saving
 * - File path management and validation
 * - MediaStore integration for Android 10+ (scoped storage)
 *
 * The FileManager supports both scoped storage (Android 10+) and legacy storage
 * approaches, automatically choosing the appropriate method based on the Android version.
 *
 * @constructor Creates a FileManager instance with application context
 * @param context The application context used for file operations
 */
class FileManager(
    private val context: Context,
) : FileStore {

    /**
     * Application name retrieved from package manager, used for organizing public directories.
     * Falls back to "RenreNex" if the application label cannot be retrieved.
     */
    private val appName: String by lazy {
        // Any failure here, including a label that is not a plain String, falls back to the fixed
        // name.
        tryOrNull {
            context.packageManager.run {
                val applicationInfo = getApplicationInfo(context.packageName, 0)
                getApplicationLabel(applicationInfo) as String
            }
        } ?: "RenreNex"
    }

    /**
     * FileProvider authority for secure file sharing between applications.
     * Constructed using the application's package name with ".file_provider" suffix.
     */
    private val authority: String = "${context.packageName}.file_provider"

    /**
     * Folder name used for organizing public storage directories.
     * Defaults to the application name.
     */
    private val folderName: String
        get() = appName

    /**
     * Checks if the current Android version supports Scoped Storage (Android 10+).
     *
     * @return true if the Android version is 10 (API 29) or higher, false otherwise
     */
    private fun isSupportsScopedStorage(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * Saves an item to the MediaStore with proper scoped storage handling for Android 10+.
     *
     * @param fileName The display name for the file
     * @param mimeType The MediaType of the content (image/video)
     * @param source Once write the Item in OutputStream
     * @throws IOException If the save operation fails
     */
    private fun saveViaMediaStore(
        fileName: String,
        mimeType: MediaType,
        source: ItemState<Bitmap, File>,
    ): File {
        /**
         * Create DB Uri
         */
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType.mimeType)
            // Only on Android 10 exactly do MP4 records go under Movies/<app name>. On every other
            // version, and for any non-MP4 type, the record goes under Pictures/<app name>.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && mimeType == MediaType.Mp4) {
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/" + folderName,
                )
            } else {
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + folderName,
                )
            }
        }

        val resolver = context.contentResolver
        val uri = when {
            // Any type that is not an image is inserted into the Video collection, so the MIME
            // type chosen by the caller decides the table.
            mimeType.isImage() -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        /**
         * Write data into Uri
         */
        var currentUri: Uri? = null
        try {
            currentUri = resolver.insert(uri, values)
                ?: throw IOException("Failed to create new MediaStore record.")

            resolver.openOutputStream(currentUri)?.use {
                source(
                    { bitmap: Bitmap ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    },
                    { file: File ->
                        FileInputStream(file).use { inputStream ->
                            resolver.openOutputStream(currentUri)?.use { outputStream ->
                                inputStream.copyTo(outputStream)
                            } ?: throw IOException("Failed to open output stream.")
                        }

                        true
                    },
                )
            }

            return resolver.query(currentUri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
                ?.let { File(it) }
                ?: throw IOException("Failed to resolve MediaStore file path.")
        } catch (e: IOException) {
            // On failure, the half-created MediaStore record is removed so no empty entry stays
            // visible in the gallery. The error is then reported and rethrown.
            currentUri?.run {
                resolver.delete(currentUri, null, null)
            }
            recordException(e)
            throw e
        }
    }

    /**
     * Copies a file to the public Pictures directory using legacy file operations.
     * Handles filename conflicts by appending a counter.
     *
     * @param src The source file to copy
     * @return The copied file in the public directory
     * @throws Exception If the copy operation fails
     */
    private fun copyToPictures(src: File) : File {
        // All public copies share the "Collage" prefix followed by the timestamp.
        val name = FileNamer.timestampedName("Collage")
        val publicDirectory =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                folderName,
            )
        if (publicDirectory.exists().not()) publicDirectory.mkdirs()

        var dest = File(publicDirectory, name + "." + src.extension)
        var count = 1
        // The first candidate has no counter. The counter is incremented before use, so the first
        // suffixed name is "_2": "Collage_<time>.png", then "Collage_<time>_2.png", then "_3", and
        // so on.
        while (dest.exists()) {
            ++count
            dest = File(publicDirectory, name + "_" + count + "." + src.extension)
        }
        try {
            FileUtils.copyFile(src, dest)

            // Notify the system gallery that the file has been added
            MediaScannerConnection.scanFile(context, arrayOf(dest.absolutePath), null, null)
            return dest
        } catch (e: Exception) {
            // A partial copy is removed before the error is reported and rethrown to the caller.
            dest.delete()
            recordException(e)
            throw e
        }
    }

    /**
     * Generates a public image file from a private file, falling back to the MediaStore
     * when the legacy copy fails.
     *
     * @param file The source image file
     * @param mimeType The MediaType of the image
     * @return Uri of the generated public image
     * @throws IllegalArgumentException If the file is not an image
     */
    private fun generatePublicImage(file: File, mimeType: MediaType) : Uri {
        if (!mimeType.isJpegOrPng()) {
            throw IllegalArgumentException("For video file please call [generatePublicVideo]")
        }
        // If the legacy copy to the public Pictures directory throws, the image is handed to
        // MediaStore.Images.Media.insertImage instead.
        return try {
            Uri.fromFile(copyToPictures(file))
        } catch (e: Exception) {
            insertImageToMediaStore(file)
        }
    }

    /**
     * Inserts an image into the MediaStore database.
     * This is a fallback method when legacy file operations fail.
     *
     * @param src The source image file
     * @return Uri of the inserted image
     */
    private fun insertImageToMediaStore(src: File) : Uri {
        // The display name keeps the source file's extension, for example "Collage_<time>.png".
        val displayName = FileNamer.timestampedName("Collage") + "." + src.extension
        val mediaPath = MediaStore.Images.Media.insertImage(
            context.contentResolver,
            src.absolutePath,
            displayName,
            null,
        )

        return Uri.parse(mediaPath)
    }

    /**
     * Generates a public file copy for non-image content.
     *
     * @param file The source file
     * @param mimeType The MediaType of the file
     * @return The copied file in public storage
     * @throws IllegalArgumentException If the file is an image file
     */
    private fun generatePublicFile(file: File, mimeType: MediaType) : File {
        // Only non-JPEG/PNG types reach the legacy copy through this path.
        if (mimeType.isJpegOrPng()) {
            throw IllegalArgumentException("For image file please call [generatePublicFile]")
        }
        return copyToPictures(file)
    }

    /**
     * Returns the app-specific external directory for the given path, creating it if needed.
     *
     * @throws RuntimeException If the external files directory is not available
     */
    private fun rootDirectory(path: String): File {
        // getExternalFilesDir returns null when shared storage is not available. The scopes built
        // on this helper then throw instead of falling back.
        val directory = context.getExternalFilesDir(path)
            ?: throw RuntimeException("Cannot get external file directory")
        directory.mkdirs()

        return directory
    }

    /**
     * Retrieves the appropriate directory for a given storage scope.
     * Creates the directory if it doesn't exist and returns the File object.
     *
     * This method handles all storage scopes including:
     * - Private Filesystem storage (app database files)
     * - Bundle storage (fonts, filters, overlays, backgrounds)
     * - Collage export files (MultiPage)
     * - Camera captured files
     * - Private and public cache directories
     *
     * @param scope The StorageScope indicating which directory to retrieve
     * @return The File object pointing to the requested directory
     * @throws RuntimeException If the directory cannot be created or accessed
     */
    override fun getScopeDirectory(scope: StorageScope): File {
        return when (scope) {
            StorageScope.PrivateRoot ->
                rootDirectory(AppConstants.picturesPath + "/Database")

            StorageScope.BundleRoot ->
                rootDirectory(AppConstants.downloadsPath + "/Bundles")

            StorageScope.BundleBackground ->
                rootDirectory(AppConstants.downloadsPath + "/Bundles/Backgrounds")

            StorageScope.BundleFont ->
                rootDirectory(AppConstants.downloadsPath + "/Bundles/Fonts")

            StorageScope.BundleFilter ->
                rootDirectory(AppConstants.downloadsPath + "/Bundles/Filters")

            StorageScope.BundleOverlay ->
                rootDirectory(AppConstants.downloadsPath + "/Bundles/Overlays")

            StorageScope.MultiPage -> {
                val directory = File(context.filesDir, "MultiPage")
                directory.mkdirs()

                directory
            }

            StorageScope.Camera -> {
                // Falls back to internal storage when the external files directory is unavailable,
                // so this scope never throws for lack of external storage.
                val dir = File(context.getExternalFilesDir(AppConstants.picturesPath) ?: context.filesDir, "CAMERA")
                dir.mkdirs()

                dir
            }

            StorageScope.PrivateCache -> {
                val dir = File(context.getExternalFilesDir(AppConstants.picturesPath) ?: context.filesDir, "PRIVATE_CACHE")
                dir.mkdirs()

                dir
            }

            StorageScope.PublicCache -> {
                // Same fallback as above: internal cache when there is no external cache.
                val dir = (context.externalCacheDir ?: context.cacheDir)
                dir.mkdirs()

                dir
            }

            StorageScope.PublicCacheFrequentClear ->
                 File(getScopeDirectory(StorageScope.PublicCache), "to_be_cleared").also {
                    it.mkdirs()
                }

        }
    }

    /**
     * Saves a Bitmap to the specified file with appropriate compression format.
     * PNG files are compressed with lossless compression, others use JPEG.
     *
     * @param bitmap The Bitmap to save
     * @param file The destination file
     * @return The file where the bitmap was saved
     * @throws Throwable If the save operation fails
     */
    override fun saveBitmap(
        bitmap: Bitmap,
        file: File,
    ): File {
        var stream: OutputStream? = null
        try {
            // The format is picked from the path's ending, compared case-insensitively: "a.PNG" is
            // saved as PNG, while "a.jpg" or any other ending is saved as JPEG.
            val lowerCaseFilename = file.absolutePath.lowercase(Locale.getDefault())
            val fileCompressFormat =
                if (lowerCaseFilename.endsWith("png"))
                    Bitmap.CompressFormat.PNG
                else
                    Bitmap.CompressFormat.JPEG

            stream = BufferedOutputStream(FileOutputStream(file))
            // The quality of 100 only affects JPEG; PNG output is lossless either way.
            bitmap.compress(fileCompressFormat, 100, stream)
        } catch (throwable: Throwable) {
            recordException(throwable)
            throw throwable
        } finally {
            // Closing happens in finally so the stream is released even when compress throws.
            stream?.close()
        }

        return file
    }

    /**
     * Creates an intent for sharing a private file with external applications.
     * Uses FileProvider to generate a secure content URI for the file.
     *
     * @param activityInfo Optional specific activity to share with
     * @param privateFile The private file to be shared
     * @return Intent configured for sharing the file
     */
    override fun createShareIntent(
        activityInfo: ActivityInfo?,
        privateFile: File,
    ): Intent {
        val type = MediaType.fromExtension(privateFile.extension)
        val uri = FileProvider.getUriForFile(context, authority, privateFile)

        return Intent(Intent.ACTION_SEND).apply {
            // Assigning flags replaces any earlier flags, leaving only the read grant on the
            // FileProvider URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // PNG files are also labelled with the JPEG MIME type, and every non-JPEG/PNG file is
            // labelled as MP4.
            setType(
                if (type.isJpegOrPng())
                    MediaType.Jpeg.mimeType
                else
                    MediaType.Mp4.mimeType
            )
            putExtra(Intent.EXTRA_STREAM, uri)
            // When an activity is given, the intent becomes explicit and goes only to that
            // component.
            activityInfo?.run {
                setClassName(activityInfo.packageName, activityInfo.name)
            }
        }
    }

    /**
     * Creates a file and saves a Bitmap to it with a single operation.
     *
     * @param bitmap The Bitmap to save
     * @param fileExtension The file extension (e.g., "png", "jpg")
     * @param scope Storage scope where the file should be created
     * @param fileName Optional custom filename, if not provided a random name is generated
     * @return The File containing the saved bitmap
     */
    override fun createBitmapFile(
        bitmap: Bitmap,
        fileExtension: FileExtension,
        scope: StorageScope,
        fileName: String?,
    ): File {
        // The target is a fresh path in the scope. An existing file with the same custom name is
        // overwritten.
        val file = createEmptyFile(fileExtension, scope, fileName)
        return saveBitmap(bitmap, file)
    }

    /**
     * Copies a file to public storage.
     * For scoped storage it saves to the MediaStore, otherwise copies to the public Pictures directory.
     *
     * @param file The source file to copy
     * @return The copied public file
     * @throws IllegalStateException If the public image path cannot be resolved
     */
    override fun toCacheFile(file: File): File {
        val extension = file.extension
        val mimeType = MediaType.fromExtension(extension)

        // From Android 10 the copy goes through MediaStore. Older versions write directly into the
        // public Pictures directory.
        return if(isSupportsScopedStorage()) {
            val name = FileNamer.timestampedName("Collage")
            saveViaMediaStore(name + "." + extension, mimeType, ItemState.FileSource(file))
        } else {
            if (mimeType.isJpegOrPng()) {
                // With the legacy copy the URI path is a real file path. With the MediaStore
                // fallback it is the path part of a content URI.
                generatePublicImage(file, mimeType).path
                    ?.let { File(it) }
                    ?: throw IllegalStateException("Failed to create image")
            } else {
                generatePublicFile(file, mimeType)
            }
        }
    }

    /**
     * Converts a file path to a human-readable display path.
     * Replaces special path variables like "private_root_path" with actual directory paths.
     *
     * @param path The file path to convert
     * @return Human-readable version of the file path
     */
    override fun toDisplayPath(path: String): String {
        // The root directory is resolved, and created, even for an empty path, so this call can
        // throw RuntimeException when external storage is unavailable.
        val rootDirectory = getScopeDirectory(StorageScope.PrivateRoot)
        return when {
            TextUtils.isEmpty(path) -> ""
            // The placeholder only counts as a prefix at index 0. For example,
            // "private_root_path/a.png" becomes "<PrivateRoot dir>/a.png", while
            // "x/private_root_path" is left as is.
            path.indexOf("private_root_path") == 0 -> {
                rootDirectory.absolutePath + path.substring("private_root_path".length)
            }
            else -> path
        }
    }

    /**
     * Resolves a share target for MediaStore.ACTION_IMAGE_CAPTURE and creates a shared camera file.
     * Sets up URI permissions for all activities that can handle the capture intent.
     *
     * @param context Android context for resolving activities and permissions
     * @param packageManager PackageManager for querying activities that can handle the intent
     * @return A pair containing the camera capture Intent and the SharedImageFile object
     */
    override fun resolveShareTarget(context: Context, packageManager: PackageManager): Pair<Intent, SharedImageFile> {
        val name = FileNamer.timestampedName("Photo")
        val privateFile = createEmptyFile(
            fileExtension = MediaType.Jpeg.extension,
            scope = StorageScope.Camera,
            fileName = name,
        )
        val shareFile = SharedImageFile.create(privateFile, context)
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, shareFile.sharedUri)
        }

        val resInfoList: MutableList<ResolveInfo> = packageManager.queryIntentActivities(
            captureIntent,
            PackageManager.MATCH_DEFAULT_ONLY,
        )

        resInfoList.forEach { resolveInfo ->
            val packageName = resolveInfo.activityInfo.packageName
            // Each camera app that can handle the capture intent gets read and write access so it
            // can store the photo at the shared URI.
            context.grantUriPermission(
                packageName,
                shareFile.sharedUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        }

        return captureIntent to shareFile
    }

    /**
     * Checks if essential storage directories are accessible and available.
     * Tests access to the PrivateRoot and BundleRoot directories.
     *
     * @return true if storage is fully functional, false otherwise
     */
    override val isReady: Boolean
        get() = try {
            getScopeDirectory(StorageScope.PrivateRoot)
            getScopeDirectory(StorageScope.BundleRoot)
            // Both lookups create their directories as a side effect. Any throwable from them
            // makes storage count as not ready.
            true
        } catch (throwable: Throwable) {
            recordException(throwable)
            false
        }

    /**
     * Converts an absolute file path to a relative path using scope-based constants.
     * Replaces absolute storage paths with "private_root_path" constant for portability.
     *
     * @param path The absolute file path to convert
     * @return The relative path using scope-based constants
     */
    override fun getFileNameFrom(path: String): String {
        val rootDirectory = getScopeDirectory(StorageScope.PrivateRoot)
        return when {
            TextUtils.isEmpty(path) -> ""
            // Paths that already hold the placeholder are returned unchanged, so converting twice
            // gives the same result as converting once.
            path.contains("private_root_path") -> path
            path.contains(rootDirectory.absolutePath) ->
                // Private Filesystem Path
                path.replace(rootDirectory.absolutePath.toRegex(), "private_root_path")
            path.contains("Database") -> {
                val splitPaths = path.split("Database").toTypedArray()
                // A path that starts with "Database", leaving nothing before it, is returned
                // unchanged.
                if (splitPaths.size > 1 && TextUtils.isEmpty(splitPaths[0]).not()) {
                    path.replace(splitPaths[0] + "Database".toRegex(), "private_root_path")
                } else {
                    path
                }
            }

            else -> path
        }
    }

    /**
     * Builds a File in the specified storage scope with the given extension; the file itself
     * is not created on disk.
     * Generates a filename based on provided name or creates a random name with the extension.
     *
     * @param fileExtension The file extension (e.g., "png", "jpg")
     * @param scope Storage scope where the file should be located
     * @param fileName Optional custom filename without extension
     * @return The File object pointing to the new location
     */
    override fun createEmptyFile(
        fileExtension: FileExtension,
        scope: StorageScope,
        fileName: String?,
    ): File {
        val directory = getScopeDirectory(scope)
        val finalFileName = fileName?.let {
            // Locale.US keeps lowercasing independent of the device language, which matters for
            // names containing "I" under Turkish rules.
            val fileExt = fileExtension.name.lowercase(Locale.US)
            it + "." + fileExt
        } ?: FileNamer.randomFileName(fileExtension.name.lowercase(Locale.US))

        return File(directory, finalFileName)
    }

    /**
     * Utility companion object providing common file operations.
     * Offers methods for clearing cache folders, generating random filenames,
     * and creating timestamped filenames.
     */
    companion object FileNamer {
        /**
         * Clear the target folder in the cache folder
         *
         * @param context the application context.
         * @param folderName the folder name.
         */
        fun clearCacheFolder(context: Context, folderName: String) {
            // Failures while clearing are swallowed, so a missing cache folder is not an error.
            tryOrNull {
                FileUtils.ensureDirectory(File(context.externalCacheDir, folderName), false)
            }
        }

        /**
         * Generates a random unique filename using UUID.
         *
         * @param ext Optional file extension without the dot (e.g., "png")
         * @return A random filename with optional extension
         */
        fun randomFileName(ext: String? = null): String {
            // With a null extension no dot is added, so the result is a bare UUID.
            val realExt = ext?.let { fileExt -> ".$fileExt" } ?: ""
            return UUID.randomUUID().toString() + realExt
        }

        /**
         * Generates a timestamped filename using the current date and time.
         * Format: hint_yyyy-MM-dd_HH_mm_ss
         *
         * @param hint Prefix for the filename
         * @return A timestamped filename string
         */
        @JvmStatic
        fun timestampedName(hint: String): String {
            // Names have one-second resolution, so two calls within the same second return the
            // same string. copyToPictures resolves such clashes with a counter.
            val formatter = SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.getDefault())
            val now = Date()
            return "${hint}_${formatter.format(now)}"
        }
    }
}
