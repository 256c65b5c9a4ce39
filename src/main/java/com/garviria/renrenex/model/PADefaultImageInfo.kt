package com.garviria.renrenex.model

import com.garviria.renrenex.common.model.ImageInfo
import dev.drewhamilton.poko.Poko

/**
 * The image of a scrap for the layout and palette code: its URL also serves as its thumbnail.
 */
@Poko
class PADefaultImageInfo(
    override val originalImageUrl: String,
    override val width: Int,
    override val height: Int
) : ImageInfo {
    override val thumbnailUrl3: String
        get() = originalImageUrl
}
