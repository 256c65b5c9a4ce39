/*
 * Root Gson model of the settings asset, holding the text, image and doodle sections plus the
 * default background and canvas ratio; omitted lateinit fields throw when read.
 */
package com.garviria.renrenex.editor.setting

import com.google.gson.annotations.SerializedName

class SettingJsonModel {

    @SerializedName("default_background")
    lateinit var defaultBackground: String
        private set

    @SerializedName("lastCanvasRatio")
    var lastCanvasRatio: Float = 0.toFloat()
        private set

    @SerializedName("text")
    lateinit var text: SettingTextJsonModel
        private set

    @SerializedName("image")
    lateinit var image: SettingImageJsonModel
        private set

    @SerializedName("doodle")
    lateinit var doodle: SettingDoodleJsonModel
        private set
}
