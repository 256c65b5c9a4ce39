/*
 * Gson model of one media item from a listing, with JSON id mapped to photoId and mediaMetadata
 * mapped to metadata.
 */
package googlephotos.model

import com.google.gson.annotations.SerializedName

/**
 * Outside code can read only photoId, mimeType, productUrl, baseUrl and metadata.
 */
data class GooglePhotoItem(
    @SerializedName("id") val photoId: String,
    @SerializedName("title") private val title: String,
    @SerializedName("description") private val description: String,
    @SerializedName("mimeType") val mimeType: String,
    @SerializedName("filename") private val filename: String,
    @SerializedName("productUrl") val productUrl: String,
    @SerializedName("baseUrl") val baseUrl: String,
    @SerializedName("mediaMetadata") val metadata: MediaMetadata,
)
