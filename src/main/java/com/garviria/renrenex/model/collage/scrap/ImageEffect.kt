/*
 * Names an image effect with an intensity and an optional effect type, carried through Gson and
 * Android Parcelable.
 */
package com.garviria.renrenex.model.collage.scrap

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageEffect(
    @SerializedName("name")
    val name: String,
    @SerializedName("intensity")
    val intensity: Int,
    @SerializedName("effect")
    val effect: ImageEffectType? = null,
) : Parcelable {

    /**
     * Compares name, intensity and effect field by field, the same comparison a data class would
     * generate.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageEffect

        if (name != other.name) return false
        if (intensity != other.intensity) return false
        if (effect != other.effect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + intensity
        // Kotlin's nullable hashCode returns 0 when effect is null.
        result = 31 * result + effect.hashCode()
        return result
    }

}
