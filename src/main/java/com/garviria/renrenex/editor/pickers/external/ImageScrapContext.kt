package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.scrap.ImageScrapModel

/**
 * The scrap context that provides the associated scrap.
 */
class ImageScrapContext(
    private val collageId: Long,
    val imageScrapModel: ImageScrapModel
)
