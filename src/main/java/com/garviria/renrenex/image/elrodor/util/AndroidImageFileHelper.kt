/*
 * Stores and reloads images on device storage, naming each file by a hash of its source URL inside
 * a folder under either the app cache directory or a directory under external app files. Saving
 * writes raw bytes unchanged or downscales a bitmap and stores it as PNG, and never overwrites an
 * existing file. Loading sniffs the stored data: GIFs and media URIs come back as encoded bytes,
 * and everything else comes back as a bitmap decoded for the requested display size. Folders can
 * also be pruned to a kept set of URLs and copied.
 */
package com.garviria.renrenex.image.elrodor.util

import android.content.Context
import android.graphics.Bitmap
import app.util.tryOrNull
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.BitmapLoader
import com.garviria.util.android.ext.scaleToFit
import com.garviria.util.config.AppConstants
import com.garviria.util.file.FileNameHasher
import com.garviria.util.file.FileUtils
import com.garviria.util.file.Md5FileNameHasher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.URLConnection
import java.util.UUID

class AndroidImageFileHelper(private val context: Context) : ImageFileHelper {
    private val fileUtil: FileNameHasher = Md5FileNameHasher()

    /**
     * Resolved on first use; getExternalFilesDir can return null when external storage is
     * unavailable, so externalDir is nullable.
     */
    private val externalDirLazy = lazy {
        context.getExternalFilesDir(AppConstants.picturesPath)
    }

    private val externalDir by externalDirLazy

    private fun toFileName(input: String): String = fileUtil.hash(input)

    /**
     * Maps a folder name to a directory: "" and "new" go to cacheDir/new, "temp" goes to
     * cacheDir/temp, and anything else goes to externalDir/<path>.
     */
    private fun getCacheDir(path: String): File =
        if (path.isNotEmpty() && path != "new") {
            if (path == "temp") {
                File(context.cacheDir, path)
            } else {
                File(externalDir, path)
            }
        } else {
            File(context.cacheDir, "new")
        }

    private fun getCacheFile(sourceUrl: String, cachePath: String): File {
        val fileName = toFileName(sourceUrl)
        val dir = getCacheDir(cachePath)
        val cacheFile = File(dir, fileName)
        // if parent folder not exist, create it
        with(cacheFile.parentFile) {
            if (this != null && !this.exists()) {
                mkdir()
            }
        }
        return cacheFile
    }

    /**
     * True when the URL, with its file-scheme prefix removed, lies under cacheDir,
     * externalCacheDir or externalDir; a null from tryOrNull or a null directory counts as no
     * match.
     */
    override fun isCachedUrl(url: String): Boolean {
        return tryOrNull { UriScheme.FILE.removePrefix(url) }
            ?.let { file ->
                file.startsWith(context.cacheDir.absolutePath) ||
                    context.externalCacheDir?.absolutePath?.let { file.startsWith(it) } == true ||
                    externalDir?.absolutePath?.let { file.startsWith(it) } == true
            }
            ?: false
    }

    /**
     * Unlike getCacheDir, only "new" maps to cacheDir; "temp" and "" resolve under externalDir.
     */
    override fun getFolder(parentFolder: String): File {
        return if (parentFolder == "new") File(context.cacheDir, parentFolder)
        else File(externalDir, parentFolder)
    }

    /**
     * Returns null if nothing is cached for the URL; otherwise reads the whole file into memory.
     */
    private fun loadEncodedImage(sourceUrl: String, cachePath: String): ByteHolder? {
        val file = getCacheFile(sourceUrl, cachePath)
        if (!file.exists()) {
            return null
        }
        val inputStream = FileInputStream(file)
        return ByteHolder(inputStream.use { it.readBytes() })
    }

    private fun loadBitmapImage(
        sourceUrl: String,
        cachePath: String,
        displaySize: DisplaySize
    ): BitmapHolder? {
        val file = getCacheFile(sourceUrl, cachePath)
        if (!file.exists()) {
            return null
        }
        // Decodes using the target width only, then, for exact sizes, scales the result to width ×
        // height.
        val getBitmapFunction: (
            file: File,
            context: Context,
            size: DisplaySize,
        ) -> Bitmap = { myFile, myContext, mySize ->
            val resizeBitmap = BitmapLoader.decodeFile(
                myFile,
                myContext,
                mySize.width
            )
            if (displaySize.isExactSize) {
                resizeBitmap.scaleToFit(mySize.width, mySize.height)
            } else {
                resizeBitmap
            }
        }
        return try {
            BitmapHolder(getBitmapFunction(file, context, displaySize))
        } catch (ex: OutOfMemoryError) {
            System.gc()
            BitmapHolder(getBitmapFunction(file, context, displaySize))
        }
    }

    // Scales to the screen density, then caps the longer side at 1800 px
    private fun scaleToLimit(originalBitmap: Bitmap): Bitmap {
        val bitmap = BitmapLoader.scaleToDensity(originalBitmap, context)

        if (maxOf(bitmap.width, bitmap.height) < 1800) {
            return bitmap
        }
        // Example: a 3600×2400 bitmap is wider than tall, so scaledHeight = 1800 / 3600 × 2400 =
        // 1200 and it becomes 1800×1200; a square bitmap takes the else branch.
        return if (bitmap.width > bitmap.height) {
            val scaledHeight = (1800f / bitmap.width * bitmap.height).toInt()
            // A very thin strip can round to 0, which createScaledBitmap rejects, so the bitmap is
            // kept unscaled.
            if (scaledHeight < 1) {
                return bitmap
            }
            Bitmap.createScaledBitmap(bitmap, 1800, scaledHeight, false)
        } else {
            val scaledWidth = (1800f / bitmap.height * bitmap.width).toInt()
            if (scaledWidth < 1) {
                return bitmap
            }
            Bitmap.createScaledBitmap(bitmap, scaledWidth, 1800, false)
        }
    }

    private fun writeEncodedImage(image: ByteHolder, file: File): Boolean {
        BufferedOutputStream(FileOutputStream(file)).use {
            it.write(image.data)
            it.flush()
        }
        return true
    }

    private fun writeBitmapAsPng(image: BitmapHolder, file: File): Boolean {
        val resizeToLimit = scaleToLimit(image.data)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality value 90 does not change the output.
            resizeToLimit.compress(Bitmap.CompressFormat.PNG, 90, fos)
        } catch (ex: Throwable) {
            file.delete()
            throw ex
        } finally {
            FileUtils.closeQuietly(fos)
        }
        return true
    }

    private fun copyDirectory(sourceDir: File, destDir: File) {
        if (!sourceDir.exists()) {
            throw FileNotFoundException("${sourceDir.path} not exist!!")
        }
        destDir.mkdirs()
        // copyRecursively leaves overwrite false, so an existing file of the same name in destDir
        // makes it throw.
        sourceDir.copyRecursively(destDir)
    }

    override fun copyDir(fromDir: String, toDir: String) {
        copyDirectory(File(externalDir, fromDir), File(externalDir, toDir))
    }

    override fun createUniqueFile(parentFolder: String, ext: String): File {
        // Only builds a path under getFolder with a random UUID name; nothing is created on disk.
        return File(getFolder(parentFolder), "${UUID.randomUUID()}.$ext")
    }

    override fun saveImage(
        image: DataHolder<*>,
        sourceUrl: String,
        cachePath: String
    ): Boolean {
        val file = getCacheFile(sourceUrl, cachePath)
        // An existing entry is never replaced: the call returns false and leaves the file as it
        // is.
        if(file.exists()) {
            return false
        }
        if (image is ByteHolder) {
            return writeEncodedImage(image, file)
        } else if (image is BitmapHolder) {
            return writeBitmapAsPng(image, file)
        }
        return false
    }

    override fun deleteUnlisted(
        notDeleteUrls: List<String>,
        dir: String
    ) {
        val listedFileNames = notDeleteUrls.map { toFileName(it) }
        // A URL's first "/" segment is also kept, so a subfolder such as "pack" survives for
        // "pack/a.png", while the hashed names protect flat files.
        val listedFirstSegments = notDeleteUrls.map {
            it.split("/")
                .first()
        }

        val existFiles = getCacheDir(dir)
        // list() gives null when the folder is missing, which results in nothing being deleted.
        val unListFiles = (existFiles.list() ?: emptyArray())
            .filter {
                !listedFileNames.contains(it) && !listedFirstSegments.contains(it)
            }
            .map {
                File(existFiles, it)
            }

        unListFiles.forEach {
            it.delete()
        }
    }

    override suspend fun getMediaContentType(sourceUrl: String, cachePath: String): MediaContentType {
        return withContext(Dispatchers.IO){
            // Media URIs are treated as GIF without inspecting the file
            if (with(FileUtils) { sourceUrl.isMediaUri() }) return@withContext MediaContentType.Gif
            val file = getCacheFile(sourceUrl, cachePath)
            MediaContentType.fromStream { FileInputStream(file) }
        }
    }

    override fun loadImage(
        sourceUrl: String,
        cachePath: String,
        displaySize: DisplaySize
    ): DataHolder<*>? {
        if (with(FileUtils) { sourceUrl.isMediaUri() }) {
            return loadEncodedImage(sourceUrl, cachePath)
        } else {
            val file = getCacheFile(sourceUrl, cachePath)
            // GIF files are returned as encoded bytes instead of a decoded bitmap
            val fileType = BufferedInputStream(FileInputStream(file)).use {
                URLConnection.guessContentTypeFromStream(it)
            }
            return if (fileType == "image/gif") {
                loadEncodedImage(sourceUrl, cachePath)
            } else {
                loadBitmapImage(sourceUrl, cachePath, displaySize)
            }
        }
    }
}
