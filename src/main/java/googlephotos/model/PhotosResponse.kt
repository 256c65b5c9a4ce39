/*
 * Gson model of one page of media items; either field is null when the JSON lacks it.
 */
package googlephotos.model

import com.google.gson.annotations.SerializedName

data class PhotosResponse(
    @SerializedName("mediaItems") val mediaItems: List<GooglePhotoItem>?,
    @SerializedName("nextPageToken") val pageToken: String?,
)
