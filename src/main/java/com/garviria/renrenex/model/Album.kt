package com.garviria.renrenex.model

/**
 * One album (MediaStore bucket) of the device gallery: its bucket id, its display name and the
 * path of the image shown as its cover.
 */
data class Album(
    val id: String,
    val title: String,
    val thumbnailPath: String,
)
