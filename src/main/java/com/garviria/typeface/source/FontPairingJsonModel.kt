/*
 * Gson model for one font pairing: an identifier, then a name, style, uppercase flag and link for
 * each of the top and bottom fonts, plus a boxed-layout flag. Each property is bound to its
 * snake_case JSON key by SerializedName.
 */
package com.garviria.typeface.source

import com.google.gson.annotations.SerializedName

data class FontPairingJsonModel(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("font_top") val fontTop: String,
    @SerializedName("font_top_style") val fontTopStyle: String,
    @SerializedName("font_top_uppercased") val fontTopUppercased: Boolean,
    @SerializedName("font_bottom") val fontBottom: String,
    @SerializedName("font_bottom_style") val fontBottomStyle: String,
    @SerializedName("font_bottom_uppercased") val fontBottomUppercased: Boolean,
    @SerializedName("boxed_layout") val boxedLayout: Boolean,
    @SerializedName("font_top_link") val fontTopLink: String,
    @SerializedName("font_bottom_link") val fontBottomLink: String
)
