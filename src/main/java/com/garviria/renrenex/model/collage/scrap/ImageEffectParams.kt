/*
 * Effect parameters for Gson and Parcelable: an optional image URL and an intensity.
 */
package com.garviria.renrenex.model.collage.scrap

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageEffectParams(
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("intensity")
    val intensity:Int
) : Parcelable
