/*
 * Gson model for a background colour string that defaults to "#FFFFFF".
 */
package com.garviria.renrenex.bundle.model

import com.google.gson.annotations.SerializedName

class BackgroundColorInfo {
    @SerializedName("background_color")
    val backgroundColor = "#FFFFFF"
}
