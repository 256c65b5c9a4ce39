package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBSizeF

class TextPlaceholderScrap : BaseScrapModel("text_placeholder") {

    override fun getImageUrl(): String = ""

    companion object {
        /**
         * Each call returns a new placeholder with a fixed 300 by 100 size.
         */
        fun createPlaceholder(): TextPlaceholderScrap {
            return TextPlaceholderScrap().also {
                it.setSize(CBSizeF(300f, 100f))
            }
        }
    }
}
