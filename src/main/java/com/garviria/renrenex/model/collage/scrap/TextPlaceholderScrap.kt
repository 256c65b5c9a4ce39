/*
 * Defines a text placeholder scrap with no image URL; its factory gives every placeholder a fixed
 * size of 300 by 100.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBSizeF

class TextPlaceholderScrap : BaseScrapModel("text_placeholder") {

    override val imageUrl: String
        get() = ""

    companion object {
        fun createPlaceholder(): TextPlaceholderScrap {
            return TextPlaceholderScrap().also {
                it.size = CBSizeF(300f, 100f)
            }
        }
    }
}
