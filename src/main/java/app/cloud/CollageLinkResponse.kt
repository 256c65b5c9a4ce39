/*
 * Gson wrapper whose "collage" key holds a CollageLink.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CollageLinkResponse(
    @SerializedName("collage")
    val collage: CollageLink
)
