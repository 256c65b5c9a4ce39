/*
 * Gson model of a collage link entry, where only the id is exposed and the url stays private.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CollageLink(
    @SerializedName("id")
    val id: String,

    @SerializedName("url")
    private val url: String
)
