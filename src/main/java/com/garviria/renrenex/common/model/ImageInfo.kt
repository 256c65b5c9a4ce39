/*
 * Common read-only view of an image: thumbnail and original URLs, plus its height and width.
 */
package com.garviria.renrenex.common.model

interface ImageInfo {
    val thumbnailUrl3: String?
    val originalImageUrl: String
    val height: Int
    val width: Int
}
