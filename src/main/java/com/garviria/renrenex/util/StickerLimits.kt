package com.garviria.renrenex.util

/**
 * How many stickers one collage page may hold.
 */
object StickerLimits {

    object Defaults {
        /** Stickers count as scraps, so they share the page's scrap limit. */
        fun maxCount(): Int = CollageLimits.Scraps.maxCount()
    }
}
