/*
 * Gson model of one page of albums; either field is null when the JSON lacks it.
 */
package googlephotos.model

import com.google.gson.annotations.SerializedName

data class AlbumsResponse(
    @SerializedName("albums") val albums: List<GooglePhotoAlbum>?,
    @SerializedName("nextPageToken") val pageToken: String?,
)
