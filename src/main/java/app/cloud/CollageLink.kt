package app.cloud

import ij.SerializedName

/**
 * url is private, so only id is readable outside this class.
 */
class CollageLink(
    @SerializedName("id")
    val id: String,

    @SerializedName("url")
    private val url: String
)
