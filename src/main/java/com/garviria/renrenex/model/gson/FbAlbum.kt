package com.garviria.renrenex.model.gson

/**
 * An album of the Facebook Graph API: its id, name, photo count and cover picture (null when the
 * Graph gives none).
 */
class FbAlbum(
    val id: String,
    val name: String,
    val count: Int,
    val coverPhotoUrl: String?
)
