/*
 * A store bundle item that passes its image and thumbnail URLs to StoreBundleItem and adds a tile
 * flag.
 */
package app.store

class TiledImageItem(
    imageUrl: String,
    thumbnailUrl: String,
    val isTile: Boolean
) : StoreBundleItem(imageUrl, thumbnailUrl)
