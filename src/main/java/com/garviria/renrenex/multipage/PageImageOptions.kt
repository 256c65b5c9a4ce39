package com.garviria.renrenex.multipage

import com.bumptech.glide.request.RequestOptions

/**
 * Glide options of the page images: the small strip thumbnail fills its box, the large page
 * shows whole.
 */
object PageImageOptions {
    val THUMBNAIL: RequestOptions = RequestOptions().centerCrop()
    val PAGE: RequestOptions = RequestOptions().fitCenter()
}
