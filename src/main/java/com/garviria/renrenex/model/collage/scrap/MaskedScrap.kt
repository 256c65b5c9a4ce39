/*
 * Image scrap preset as a background showing the given image, with the default border area.
 */
package com.garviria.renrenex.model.collage.scrap

class MaskedScrap(sourceUrl: String, isTile: Boolean) : ImageScrapModel(-1, false, null, null) {

    init {
        isBackground = true
        image = ImageModel(sourceUrl, isTile, false)
        area = BorderModel.DEFAULT
    }
}
