/*
 * Pairs an effect type string with its params; ImageEffect holds this under "effect".
 */
package com.garviria.renrenex.model.collage.scrap

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageEffectType(
    @SerializedName("type")
    val type: String,
    @SerializedName("params")
    val params: ImageEffectParams
) : Parcelable
