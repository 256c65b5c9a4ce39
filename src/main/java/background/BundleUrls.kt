package background

import com.garviria.util.removeSurrounding

/**
 * Get the bundle name from the given uri
 * It is usually at the field before the last.
 *
 * For example, the urls
 *  "file:///z_html/img-sdk/bgs/img-sdk-bg-001/thumb.png"
 *  "assets:///collagestickermanager/ThumbMask/stickers/sticker-bgs-001/thumb.png"
 *
 *  Its bundle names are
 *  "img-sdk-bg-001"
 *  "sticker-bgs-001"
 */
fun getBundleName(url: String): String? {
    val parts = url.split("/")
    // A url without any "/" has no segment before the last.
    if (parts.size < 2) {
        return null
    }
    // A trailing "/" leaves an empty last part, so the final named segment is used.
    return parts[parts.size - 2].removeSurrounding(".bundle")
}
