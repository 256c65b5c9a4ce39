/*
 * Loads an image by URL through ResourcerManager and returns its URL with pixel size, or null when
 * the result isn't a BitmapHolder.
 */
package photo.loader

import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.renrenex.model.UrlImageInfo

suspend fun ResourcerManager.loadPhoto(url: String): ImageInfo? {
    val resource = load(url).awaitImage()
    return (resource as? BitmapHolder)?.let {
        UrlImageInfo(url, it.data.width, it.data.height)
    }
}
