package app.cloud

import ij.SerializedName

/**
 * Wraps the CollageLink found under the JSON key collage.
 */
class CollageLinkResponse(
    @SerializedName("collage")
    val collage: CollageLink
)
