package com.garviria.renrenex.model

import com.google.gson.annotations.SerializedName

/**
 * A collage shared to the app's back end: its id there and the address it is seen at.
 */
class SharedCollage(
    @SerializedName("id") val id: String,
    @SerializedName("url") val url: String
)
