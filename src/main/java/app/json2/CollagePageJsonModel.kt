/*
 * Gson model for one collage page entry: its id, its structure and thumbnail paths, and its size.
 */
package app.json2

import com.garviria.common.CBSizeF
import com.google.gson.annotations.SerializedName

data class CollagePageJsonModel (
    @SerializedName("id")
    val id: String,
    @SerializedName("structure")
    val structurePath: String,
    @SerializedName("thumbnail")
    val thumbnailPath: String,
    @SerializedName("size")
    val size: CBSizeF
)
