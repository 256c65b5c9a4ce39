/*
 * Gson model of an item's metadata; width and height stay strings, so callers must parse them.
 */
package googlephotos.model

import com.google.gson.annotations.SerializedName

data class MediaMetadata(
    @SerializedName("creationTime") val creationTime: String,
    @SerializedName("width") val width: String,
    @SerializedName("height") val height: String,
)
