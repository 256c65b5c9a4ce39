package com.garviria.renrenex.model.gson

import com.google.gson.annotations.SerializedName

/**
 * The style of a text scrap that the text settings keep: font, colours or textures, border,
 * alignment and kerning.
 */
class TextFormatModel(
    @SerializedName("font")
    var font: FontModel = FontModel("", 0f),
    @SerializedName("is_bold")
    var isBoldStyle: Boolean = false,
    @SerializedName("text_alignment")
    var textAlignment: String? = "center",
    @SerializedName("text_color")
    var textColor: Int = 0,
    @SerializedName("text_background_color")
    var textBackgroundColor: Int = 0,
    @SerializedName("text_border")
    var textBorder: Boolean = false,
    @SerializedName("text_border_color")
    var textBorderColor: Int = 0,
    @SerializedName("texture_url")
    var textureUrl: String? = null,
    @SerializedName("texture_background_url")
    var textureBackgroundUrl: String? = null,
    @SerializedName("kerning")
    var kerning: Float = 0f,
) {
    fun hasTextBorder(): Boolean = textBorder

    /**
     * The font is copied too, so the copy's font can change without touching this one.
     */
    fun copy(): TextFormatModel = TextFormatModel(
        font.copy(), isBoldStyle, textAlignment, textColor, textBackgroundColor, textBorder,
        textBorderColor, textureUrl, textureBackgroundUrl, kerning
    )
}
