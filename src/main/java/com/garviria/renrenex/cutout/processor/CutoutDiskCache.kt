/*
 * Stores cutout masks as PNG files under the app's external cache directory, keyed by the source
 * image's pixel hash, and reads them back as CutoutResult values. load is empty when no file
 * exists or decoding fails. save writes only an error-free result whose mask converts to a bitmap
 * and otherwise emits false.
 */
package com.garviria.renrenex.cutout.processor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.android.AppHolder.appContext
import com.garviria.util.android.ext.pixelHash
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

class CutoutDiskCache {
    fun load(image: DataHolder<*>): Maybe<CutoutResult> {
        val file = cacheFile(image, false)
        return if (file.exists()) {
            // Any read or decode failure, including a null bitmap hitting the non-null
            // declaration, completes empty, so callers see a cache miss.
            Maybe.fromCallable { decodeFile(file) }.onErrorComplete()
        } else {
            Maybe.empty()
        }
    }

    fun save(image: DataHolder<*>, raw: CutoutResult): Single<Boolean> {
        return if (raw.hasError()) {
            Single.just(false)
        } else
            raw.maskImage.toBitmap()?.let { maskImage ->
                val file = cacheFile(image, true)
                // The path and hash are computed when save is called, but the write happens only
                // when the Single is subscribed to.
                Single.fromCallable { writePng(file, maskImage) }
            } ?: Single.just(false)

    }

    // The cache file name is the source image's pixel hash in base 36
    private fun cacheFile(image: DataHolder<*>, mkdirs: Boolean): File {
        // The !! throws at call time, outside the returned stream, if the image cannot become a
        // bitmap.
        val name = image.toBitmap()!!.pixelHash().toString(36)
        val cacheDir = File(appContext.externalCacheDir, CUTOUT_CACHE_ROOT_FOLDER_NAME).apply {
            if (mkdirs) mkdirs()
        }
        return File(cacheDir, "$name.png")
    }

    companion object {
        private const val CUTOUT_CACHE_ROOT_FOLDER_NAME = "PicServerCutoutProcessor_U2Net"

        private fun decodeFile(file: File): CutoutResult {
            val raw: Bitmap = file.inputStream().use { BitmapFactory.decodeStream(it) }
            return CutoutResult(raw)
        }

        private fun writePng(file: File, bitmap: Bitmap): Boolean {
            return file.outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        }
    }
}
