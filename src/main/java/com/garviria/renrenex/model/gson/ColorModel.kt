/*
 * Wraps one packed ARGB int that can be parcelled and is serialized under "mColor", with ways to
 * build it from channel values and to read it back as normalized floats.
 */
package com.garviria.renrenex.model.gson

import android.os.Parcelable
import ui.color.ArgbColor
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

@Parcelize
data class ColorModel(
    @SerializedName("mColor")
    var color: Int = 0
) : Parcelable {
    /**
     * Starts at 0 and then packs the channels, so ColorModel(255, 0, 0) holds opaque red.
     */
    constructor(vararg colorArray: Int) : this(0) {
        setColor(*colorArray)
    }

    fun copy(): ColorModel {
        return copy(color)
    }


    fun setColor(vararg colorArray: Int) {
        // Red, green, blue and an optional alpha (255 when left out); any other count gives 0.
        color = if (colorArray.size == 3 || colorArray.size == 4) android.graphics.Color.argb(
            if (colorArray.size == 4) colorArray[3] else 255, colorArray[0], colorArray[1], colorArray[2]
        ) else 0
    }


    /**
     * The channels come out in the order red, green, blue, then alpha.
     */
    val normARGB: FloatArray
        get() {
            val fs = FloatArray(4)
            val c = ArgbColor(color)
            fs[0] = c.redFloat
            fs[1] = c.greenFloat
            fs[2] = c.blueFloat
            fs[3] = c.alphaFloat
            return fs
        }
}
