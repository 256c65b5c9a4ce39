/*
 * Gson model of one album entry; the identifier, title and cover photo URL are public and the
 * other fields are private.
 */
package googlephotos.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so these non-null types can still hold null when a key is
 * missing.
 */
data class GooglePhotoAlbum(
    @SerializedName("id") val albumId: String,
    @SerializedName("title") val title: String,
    @SerializedName("productUrl") private val productUrl: String,
    @SerializedName("coverPhotoBaseUrl") val coverPhotoBaseUrl: String,
    @SerializedName("coverPhotoMediaItemId") private val coverPhotoMediaItemId: String,
    @SerializedName("isWriteable") private val isWriteable: Boolean,
    @SerializedName("mediaItemsCount") private val mediaItemsCount: Int,
) {
    companion object {
        private val EMPTY = GooglePhotoAlbum("", "", "", "", "", false, 0)
    }
}
