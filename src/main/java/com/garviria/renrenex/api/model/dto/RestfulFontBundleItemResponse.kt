/*
 * One font inside a font bundle: its thumbnail URL, font name and language preferences, with empty
 * values when the JSON omits a field.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class RestfulFontBundleItemResponse(

        @SerializedName("thumbnail")
        val thumbnailUrl: String = "",

        @SerializedName("font_name")
        val name: String = "",

        @SerializedName("language_preferences")
        val languagePreferences: List<String> = emptyList()
)
