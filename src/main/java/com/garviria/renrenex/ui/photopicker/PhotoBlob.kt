/*
 * Pairs a Photo with an integer position carried alongside it.
 */
package com.garviria.renrenex.ui.photopicker

import photos.Photo

data class PhotoBlob(
    val position: Int,
    val photo: Photo
)
