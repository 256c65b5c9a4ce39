package photoloading

import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.PADefaultImageInfo

/**
 * Loads the image at [url] through [resourcer] and describes it with the decoded size; null when
 * it does not load as a bitmap.
 */
suspend fun loadPhotoFromUrl(resourcer: ResourcerManager, url: String): ImageInfo? {
    val holder = resourcer.load(url).awaitImage() as? BitmapHolder ?: return null
    val bitmap = holder.data
    return PADefaultImageInfo(url, bitmap.width, bitmap.height)
}
