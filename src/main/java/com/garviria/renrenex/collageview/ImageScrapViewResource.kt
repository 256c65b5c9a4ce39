/*
 * Holds the border resource used when rendering an image scrap.
 */
package com.garviria.renrenex.collageview

data class ImageScrapViewResource(
    val borderResource: ScrapBorderResource
)
