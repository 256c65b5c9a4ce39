/*
 * Gson wrapper whose "collages" key holds a CollagePage.
 */
package app.cloud

import com.google.gson.annotations.SerializedName

class CollagesResponse(
    @SerializedName("collages")
    val collages: CollagePage
)
