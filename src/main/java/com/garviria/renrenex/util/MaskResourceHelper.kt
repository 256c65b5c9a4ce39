/*
 * Turns mask and source image references into local files for collage editing, loading bitmaps
 * through ResourcerManager and writing them through FileStore. The two mask loaders return a
 * Single path string, or an empty string when no input is given. getLocalSourceUri returns a Maybe
 * of a Uri, reusing the given file or content URI when it is available and not a video. Otherwise
 * it loads the image and caches it as a PNG.
 */
package com.garviria.renrenex.util

import android.content.Context
import android.net.Uri
import app.util.tryOrNull
import collage2.CollageIdFormatter
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.LoadStrategy
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.FileUtils
import com.garviria.util.file.StorageScope
import com.garviria.util.media.MediaTypeChecker
import imagefilter.BitmapFilter
import app.cyvozo.BitmapFilterResult.MaskColorMode
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

object MaskResourceHelper {

    fun loadMaskFromUrl(
        resourcerManager: ResourcerManager,
        maskUrl: String?,
    ): Single<String> {
        // A missing mask is reported as an empty string rather than as an error.
        if (maskUrl.isNullOrEmpty()) return Single.just("")

        return resourcerManager.withFallbackPcAssetEnabled(true)
            .load(maskUrl, DisplaySize.LARGE)
            .single()
            .map { BitmapFilter.applyColorMode(it, MaskColorMode.BLACK_WHITE) }
            .map {
                // Returns a plain absolute path, whereas loadMaskFromPath returns a file URI.
                ServiceLocator.get(FileStore::class.java)
                    .createBitmapFile(it.getBitmap(), FileExtension.Png, StorageScope.PublicCache)
                    .absolutePath
            }
    }

    fun loadMaskFromPath(
        resourcerManager: ResourcerManager,
        maskPath: String,
        collageId: Long,
        imageFileHelper: ImageFileHelper,
        fileUtil: FileStore
    ): Single<String> =
        if (maskPath.isNotEmpty()) {
            // The raw path is wrapped as a file URI so ResourcerManager can load it.
            resourcerManager.load(UriScheme.FILE.buildUri(maskPath), DisplaySize.LARGE)
                .single()
                .map {
                    val bitmap = BitmapFilter.createMask(it).getBitmap()
                    val folderName = CollageIdFormatter.formatCollageId(collageId)
                    // The mask is saved as a uniquely named PNG in a folder named after the
                    // formatted collage id.
                    val maskFile = imageFileHelper.createUniqueFile(folderName, "png")
                    fileUtil.saveBitmap(bitmap, maskFile)
                    UriScheme.FILE.buildUri(maskFile.absolutePath)
                }
                .doOnSuccess { File(maskPath).delete() }
        } else {
            Single.just("")
        }

    fun getLocalSourceUri(
        resourcerManager: ResourcerManager,
        sourceUrl: String,
        context: Context
    ): Maybe<Uri> {
        // Only file and content schemes count as local; any other scheme yields a null uri with
        // isVideo false.
        val (uri, isVideo) = UriScheme.schemeOf(sourceUrl).let { scheme ->
            when (scheme) {
                UriScheme.FILE, UriScheme.CONTENT -> {
                    val uri = Uri.parse(sourceUrl)
                    // If the media type check throws, the source is treated as not a video.
                    val isVideo = tryOrNull { MediaTypeChecker.isVideo(uri) } ?: false
                    uri to isVideo
                }

                else -> null to false
            }
        }
        val isUriAvailable = FileUtils.isUriAvailable(context, uri)
        // Videos go through the load path even when their URI is available, so a bitmap is loaded
        // and cached.
        return if (isUriAvailable && !isVideo) {
            Maybe.just(uri!!)
        } else {
            // 1. load the resource, falling back to the backup when loading fails
            // 2. save the image to the public cache
            resourcerManager
                .withStrategies(loadStrategy = LoadStrategy.LoadBackupWhenFailed)
                .load(sourceUrl, DisplaySize.LARGE)
                .toObservable()
                .filter { it is BitmapHolder }
                .map { it as BitmapHolder }
                .firstElement()
                .map {
                    Uri.fromFile(
                        ServiceLocator.get(FileStore::class.java).createBitmapFile(
                            it.data,
                            FileExtension.Png,
                            StorageScope.PublicCache
                        )
                    )
                }
        }
    }
}
