/*
 * Turns a web photo into an ImageSource with its original and thumbnail URLs, page URL and collage
 * size.
 */
package com.garviria.renrenex.ui.search.media

import com.garviria.renrenex.api.model.WebPhoto
import com.garviria.renrenex.common.model.ImageSource

fun WebPhoto.toPhotoModel(): ImageSource {
    return ImageSource(
        originalImageUrl,
        thumbnailImageUrl,
        pageUrl,
        collageSize
    )
}
