package thumbnail

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * How the picker's grid thumbnails are cached: the scaled-down image is kept, so scrolling back
 * does not decode the full photo again.
 */
object ThumbnailDefaults {
    val requestOption: DiskCacheStrategy = DiskCacheStrategy.RESOURCE
}
