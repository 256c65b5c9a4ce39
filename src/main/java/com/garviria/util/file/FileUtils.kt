/*
 * Stateless helpers for joining paths, reading and writing files and streams, sizing and
 * formatting byte counts, copying assets into the cache, and checking whether paths or URIs point
 * at GIF or animated media. Methods that need a Context either take one as a parameter or, in
 * readText, fetch the application Context from ServiceLocator, so that entry must be registered
 * before readText runs. Read helpers let IOException propagate, except copyAssetToCache, which
 * logs and returns null.
 */
package com.garviria.util.file

import android.content.Context
import android.net.Uri
import android.util.Log
import app.util.tryOrNull
import com.garviria.util.ServiceLocator
import com.garviria.util.UriAccessChecker
import com.garviria.util.debug.logIssue
import com.garviria.util.media.MediaTypeChecker
import com.garviria.util.rxutil.Opt
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

object FileUtils {
    @JvmStatic
    fun joinPath(
        originalUrl: String?,
        path: String?,
    ): String? {
        // Starts from originalUrl, so an empty path returns the base unchanged, and a null or
        // empty base is returned as is.
        var res: String? = originalUrl
        if (!originalUrl.isNullOrEmpty() && !path.isNullOrEmpty()) {
            // Leaves exactly one slash at the seam: "a/" + "/b" and "a" + "b" both give "a/b"; in
            // the else branch only one side has the slash, so "a/" + "b" is simply concatenated.
            if (originalUrl.endsWith("/") && path.startsWith("/")) {
                res = originalUrl + path.substring(1)
            } else if (!originalUrl.endsWith("/") && !path.startsWith("/")) {
                res = "$originalUrl/$path"
            } else {
                res += path
            }
        }
        return res
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        // Any Throwable from close is swallowed, not only IOException; a null closeable does
        // nothing.
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Throwable) {
                // Ignore
            }
        }
    }

    /**
     * Copy a file from one location to another.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(sourceFile: File?, destFile: File) {
        // A null source copies nothing and does not throw; an existing destination is overwritten.
        sourceFile?.copyTo(destFile, overwrite = true)
    }

    @JvmStatic
    fun createNoMediaFiles(context: Context) {
        // Create .nomedia files in the external cache and external files directories
        val noMediaCache = File(context.externalCacheDir, ".nomedia")
        val noMediaExternal = File(context.getExternalFilesDir(null), ".nomedia")
        // An existing file counts as success, so a flag is true only when the file was missing and
        // createNewFile returned false; an IOException from createNewFile still propagates.
        val cacheCreateFail = !noMediaCache.exists() && !noMediaCache.createNewFile()
        val externalCreateFail = !noMediaExternal.exists() && !noMediaExternal.createNewFile()
        // Both flags go into one report so it shows which of the two directories failed.
        if (cacheCreateFail || externalCreateFail) {
            // Report which of the .nomedia files could not be created
            logIssue(
                IOException("noMediaFiles does not exist but can not be created when initializing PictureFile"),
            ) {
                addCustom("noMediaCacheFail", cacheCreateFail)
                addCustom("noMediaExternalFail", externalCreateFail)
            }
        }
    }

    @JvmStatic
    fun ensureDirectory(
        dir: File?,
        recreateDirectory: Boolean
    ): Boolean {
        // Deletes the directory and all its contents first, then optionally recreates it empty;
        // the return value reflects only the deletion, and the mkdirs result is discarded.
        if (dir == null) return false
        val success = dir.deleteRecursively()
        if (recreateDirectory) tryOrNull {
            dir.mkdirs()
        }
        return success
    }

    /**
     * Looks up the application Context from ServiceLocator on every call; only readText uses it.
     */
    private fun getAppContext(): Context{
        return ServiceLocator.get(Context::class.java)
    }

    /**
     * Calculate total size recursively.
     */
    @JvmStatic
    fun sizeOf(file: File): Long = when {
        // Directories are summed recursively over their children; when list() returns null the
        // directory counts as 0, as does a path that is neither a file nor a directory, such as
        // one that does not exist.
        file.isFile      -> file.length()
        file.isDirectory -> file.list()?.sumOf { sizeOf(File(file.absolutePath, it)) } ?: 0
        else             -> 0
    }

    /**
     * Case-insensitive through FileExtension, so "clip.MP4" and "a.Gif" both match; only the
     * suffix is checked, never the content.
     */
    @JvmStatic
    fun isAnimatedMedia(path: String?): Boolean =
        !path.isNullOrEmpty() &&
            (FileExtension.Gif.matchesPath(path) || FileExtension.Mp4.matchesPath(path))

    /**
     * Unlike isAnimatedMedia, this suffix test is case-sensitive: "a.gif" matches but "a.GIF" does
     * not.
     */
    @JvmStatic
    fun isGif(url: String?): Boolean =
        !url.isNullOrEmpty() && url.endsWith(".gif")

    @JvmStatic
    @Throws(IOException::class)
    fun readBytes(file: File): ByteArray {
        return file.readBytes()
    }

    @JvmStatic
    @Throws(IOException::class, IllegalArgumentException::class, NullPointerException::class)
    fun readText(filePath: String): String {
        // Declared outside the try so the finally block can close whichever stream was opened,
        // even when reading fails.
        var inputStream: InputStream? = null
        try {
            // Determine appropriate InputStream based on scheme
            inputStream = when {
                filePath.startsWith("file://") -> {
                    val path = filePath.substring("file://".length)
                    val uri = Uri.fromFile(File(path))
                    getAppContext().contentResolver.openInputStream(uri)
                }
                filePath.startsWith("assets://") -> {
                    val path = filePath.substring("assets://".length)
                    getAppContext().resources.assets.open(path)
                }
                else -> throw IllegalArgumentException("Unknown scheme for file path: $filePath")
            }

            // Read bytes and convert to String
            val bytes = readStream(inputStream!!)
            // The bytes are always decoded as UTF-8.
            return String(bytes, Charsets.UTF_8)

        } finally {
            inputStream?.close()
        }
    }

    /**
     * Read InputStream fully into ByteArray.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readStream(inputStream: InputStream): ByteArray {
        // Reads to the end of the stream and leaves closing it to the caller.
        return inputStream.readBytes()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeBytes(file: File, data: ByteArray) {
        if (!file.exists()) {
            file.createNewFile()
        }

        // Existing content is truncated and replaced, not appended; use closes the stream even if
        // the write throws.
        FileOutputStream(file).use { outputStream ->
            outputStream.write(data)
        }
    }

    /**
     * Converts bytes to megabytes by dividing by 1024 * 1024: 1572864 bytes with 2 fraction digits
     * gives "1.50". The decimal separator follows the default locale.
     */
    fun formatSize(size: Long, digitsOfFraction: Int): String {
        // the unit is MB
        val divisor = 1024f
        return String.format(
            "%." + digitsOfFraction + "f",
            size / (divisor * divisor)
        )
    }

    @Throws(IOException::class)
    fun copyAssetToCache(filename: String, context: Context): File? {
        var inputStream: InputStream? = null
        var output: FileOutputStream? = null
        try {
            inputStream = context.assets.open(filename)
            // The copy goes into cacheDir under the asset's own name, replacing any earlier copy.
            val outputPath = context.cacheDir.absolutePath + "/" + filename
            output = FileOutputStream(outputPath)
            // Copies in 1024-byte chunks; read returns -1 at the end of the asset, and only the
            // bytes actually read are written.
            val buffer = ByteArray(1024)
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1) {
                output.write(buffer, 0, read)
            }
            inputStream.close()
            output.flush()
            output.close()

            return File(outputPath)
        } catch (e: Exception) {
            // Any failure, including a missing asset, is logged and falls through to return null
            // instead of throwing.
            Log.e("FileUtils", e.message, e)
        } finally {
            // Closing again here covers the case where an exception skipped the explicit closes
            // above.
            closeQuietly(output)
            inputStream?.close()
        }

        return null
    }

    /**
     * A null uri gives false without building a checker; otherwise the result is whatever
     * isOpenable reports.
     */
    fun isUriAvailable(context: Context, uri: Uri?): Boolean =
        Opt(uri)
            .map { UriAccessChecker(context, it) }
            .fold(
                ifSome = { checker -> checker.isOpenable() },
                ifNone = { false }
            )

    /**
     * A null string gives false; any other string is parsed into a Uri without prior validation.
     */
    fun isUrlAvailable(context: Context, sourceUrl: String?): Boolean =
        isUriAvailable(context, sourceUrl?.let { Uri.parse(it) })

    fun String.isMediaUri(): Boolean {
        val uri = Uri.parse(this)
        // Only content and file URIs are inspected through MediaTypeChecker; any other scheme, or
        // none, falls back to the case-sensitive .gif suffix test on the raw string.
        val isGifCandidate = uri.scheme?.lowercase(Locale.getDefault()) == "content" ||
            uri.scheme?.lowercase(Locale.getDefault()) == "file"
        // A null result from either branch becomes false through the trailing elvis.
        return if (isGifCandidate) {
            tryOrNull {
                val mediaTypeChecker = MediaTypeChecker
                mediaTypeChecker.isGif(uri)
            }
        } else {
            FileUtils.isGif(this)
        } ?: false
    }
}
