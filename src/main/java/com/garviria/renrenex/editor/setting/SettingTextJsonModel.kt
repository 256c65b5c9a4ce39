/*
 * Gson model of the text style defaults; colors stay strings until CollageModelSettings parses
 * them, and any omitted string throws when read.
 */
package com.garviria.renrenex.editor.setting

import com.google.gson.annotations.SerializedName

class SettingTextJsonModel {

    @SerializedName("font")
    lateinit var font: String
        private set

    @SerializedName("outline_color")
    lateinit var outlineColor: String
        private set

    @SerializedName("outline_enabled")
    var outlineEnabled: Boolean = false
        private set

    @SerializedName("color")
    lateinit var color: String
        private set

    @SerializedName("background_color")
    lateinit var backgroundColor: String
        private set
}
