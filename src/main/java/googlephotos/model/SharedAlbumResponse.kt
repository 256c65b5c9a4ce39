/*
 * Gson model of one page of shared albums, read from the sharedAlbums key into albums.
 */
package googlephotos.model

import com.google.gson.annotations.SerializedName

data class SharedAlbumResponse(
    @SerializedName("sharedAlbums") val albums: List<GooglePhotoAlbum>?,
    @SerializedName("nextPageToken") val pageToken: String?,
)
