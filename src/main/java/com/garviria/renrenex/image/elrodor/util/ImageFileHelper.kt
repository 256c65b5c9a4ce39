/*
 * Declares the image file cache operations: locating folders, loading, saving, pruning and copying
 * cached images keyed by source URL, plus creating uniquely named files.
 */
package com.garviria.renrenex.image.elrodor.util

import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import java.io.File

interface ImageFileHelper {

    fun isCachedUrl(url: String): Boolean

    fun getFolder(parentFolder: String): File

    fun loadImage(
        sourceUrl: String,
        cachePath: String,
        displaySize: DisplaySize
    ): DataHolder<*>?

    fun saveImage(
        image: DataHolder<*>,
        sourceUrl: String,
        cachePath: String
    ): Boolean

    fun deleteUnlisted(
        notDeleteUrls: List<String>,
        dir: String
    )

    /**
     * A suspend function, so it must be called from a coroutine.
     */
    suspend fun getMediaContentType(sourceUrl: String, cachePath: String): MediaContentType

    /** copyDir from external folder to external folder*/
    fun copyDir(fromDir: String, toDir: String)

    fun createUniqueFile(parentFolder: String, ext: String): File
}
