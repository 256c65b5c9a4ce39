package com.garviria.renrenex.util

/**
 * How many items one collage page may hold.
 */
object CollageLimits {

    object Scraps {
        /** Scraps (photos, stickers, texts ...) on one page: 50, the layer limit the editor shows. */
        fun maxCount(): Int = 50
    }
}
