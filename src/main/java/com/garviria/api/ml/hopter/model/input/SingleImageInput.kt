/*
 * Wraps one InputImage under the JSON key "input"; the Factory builds it straight from a bitmap
 * and its alpha flag.
 */
package com.garviria.api.ml.hopter.model.input

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

data class SingleImageInput(
    @SerializedName("input")
    val input: InputImage
) {
    companion object Factory {
        fun create(input: Bitmap, hasAlpha: Boolean) = SingleImageInput(
            input = InputImage(bitmap = input, hasAlpha = hasAlpha)
        )
    }
}
