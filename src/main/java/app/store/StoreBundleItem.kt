package app.store

/**
 * An item of a store bundle, which has an image url and a thumbnail url.
 */
open class StoreBundleItem(
    val imageUrl: String,
    val thumbnailUrl: String
)
