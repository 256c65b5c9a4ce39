/*
 * Gson model of the image border defaults; border_texture_url is the only nullable field, and an
 * omitted border_type or border_color throws when read.
 */
package com.garviria.renrenex.editor.setting

import com.google.gson.annotations.SerializedName

class SettingImageJsonModel {
    @SerializedName("border_type")
    lateinit var borderType: String
        private set

    @SerializedName("has_shadow")
    var hasShadow: Boolean = false
        private set

    @SerializedName("border_color")
    lateinit var borderColor: String
        private set

    @SerializedName("border_texture_url")
    var borderTextureUrl: String? = null
        private set
}
