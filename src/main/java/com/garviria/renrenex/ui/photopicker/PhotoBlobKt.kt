/*
 * Converts a PhotoBlob to an ImageInfo from its photo's media URL, base URL, width and height,
 * dropping the position.
 */
package com.garviria.renrenex.ui.photopicker

import com.garviria.renrenex.model.ImageInfo

fun PhotoBlob.toPhotoModel(): ImageInfo {
    return ImageInfo(this.photo.mediaUrl, this.photo.baseUrl, this.photo.width, this.photo.height)
}
