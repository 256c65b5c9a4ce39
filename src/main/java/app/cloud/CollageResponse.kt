/*
 * Gson wrapper whose "collage" key holds a CollageInfo.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CollageResponse(
    @SerializedName("collage")
    val collage: CollageInfo
)
