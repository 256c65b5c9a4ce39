/*
 * Holds the outcome of an effect run; failure() builds an error result whose other fields keep
 * their defaults.
 */
package com.garviria.renrenex.photoeffect.domain

import com.garviria.renrenex.model.collage.scrap.ImageEffect

class EffectResult(
    val newImageUrl: String? = null,
    val appliedEffects: List<ImageEffect>? = null,
    val outputWidth: Int = 0,
    val outputHeight: Int = 0,
    val hasError: Boolean = false,
) {
    companion object {
        fun failure() = EffectResult(hasError = true)
    }

    /**
     * Only the image url and effect list are compared; size and error flag play no part.
     */
    fun matches(input: EditedPhotoDescriptor): Boolean {
        return (input == EditedPhotoDescriptor(newImageUrl, appliedEffects))
    }
}
