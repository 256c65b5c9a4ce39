/*
 * Describes a locally cached asset file with its MIME type, width and height.
 */
package app.cloud

import java.io.File

data class CachedAsset(
    val cacheFile: File,
    val mime: String,
    val width: Int,
    val height: Int
)
