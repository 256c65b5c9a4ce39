/*
 * Glide helpers: a DataHolder request builder, a blocking capped-size bitmap load, and an option
 * that skips both caches.
 */
package imagedecode

import android.graphics.Bitmap
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.garviria.renrenex.common.model.DataHolder

/**
 * Locked so the shared instance is not altered through requests that apply it.
 */
private val REQUEST_OPTIONS = RequestOptions.decodeTypeOf(DataHolder::class.java).lock()


fun RequestManager.asCbImage(): RequestBuilder<DataHolder<*>> =
    `as`(DataHolder::class.java).apply(REQUEST_OPTIONS)

/**
 * Blocks the calling thread until Glide delivers the bitmap; AT_MOST with a 1024 cap shrinks by a
 * power of two, so 4000x3000 becomes 1000x750, and the memory cache is skipped.
 */
fun RequestManager.loadBitmap(path: String): Bitmap {
    return this.asBitmap()
        .load(path)
        .apply(
            RequestOptions()
                .override(1024, 1024)
                .downsample(DownsampleStrategy.AT_MOST)
                .skipMemoryCache(true)
        )
        .submit()
        .get()
}

/**
 * Skips the memory cache and sets the disk cache strategy.
 */
fun <T : BaseRequestOptions<T>> BaseRequestOptions<T>.diskCacheNone() =
    skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
