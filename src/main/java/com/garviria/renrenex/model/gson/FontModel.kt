/*
 * Holds a font name and point size for Gson and acts as its own instance creator, handing Gson a
 * blank font with an empty name and size 0.
 */
package com.garviria.renrenex.model.gson

import com.google.gson.InstanceCreator
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

data class FontModel(
    // font data
    @SerializedName("font_name")
    var fontName: String,

    @SerializedName("point_size")
    var pointSize: Float
) : InstanceCreator<FontModel> {

    fun copy(): FontModel {
        return copy(fontName, pointSize)
    }

    // gson deserialize use
    override fun createInstance(type: Type): FontModel {
        return FontModel("", 0f)
    }
}
