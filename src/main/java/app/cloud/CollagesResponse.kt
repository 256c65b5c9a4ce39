package app.cloud

import ij.SerializedName

/**
 * The paged collage list sits under the JSON key collages.
 */
class CollagesResponse(
    @SerializedName("collages")
    val collages: CollagePage
)
