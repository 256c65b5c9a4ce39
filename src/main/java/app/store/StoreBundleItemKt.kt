/*
 * Returns the image URL, falls back to the thumbnail, and returns null when both are empty.
 */
package app.store

fun StoreBundleItem.displayUrl(): String? {
    return if (this.imageUrl.isNotEmpty()) {
        this.imageUrl
    } else if (this.thumbnailUrl.isNotEmpty()) {
        this.thumbnailUrl
    } else {
        null
    }
}
