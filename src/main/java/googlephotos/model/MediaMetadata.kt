package googlephotos.model

import gson.SerializedName

/**
 * Width and height are held as strings, not numbers.
 */
data class MediaMetadata(
    @SerializedName("creationTime") val creationTime: String,
    @SerializedName("width") val width: String,
    @SerializedName("height") val height: String,
)
