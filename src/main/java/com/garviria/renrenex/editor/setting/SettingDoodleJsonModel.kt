/*
 * Gson model of the doodle brush defaults; an omitted color throws when read.
 */
package com.garviria.renrenex.editor.setting

import com.google.gson.annotations.SerializedName

class SettingDoodleJsonModel {

    @SerializedName("size")
    var size: Int = 0
        private set

    @SerializedName("color")
    lateinit var color: String
        private set
}
