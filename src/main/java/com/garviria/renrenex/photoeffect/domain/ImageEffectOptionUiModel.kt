/*
 * Pairs an image effect option with its changed and beta flags.
 */
package com.garviria.renrenex.photoeffect.domain

import crop.ImageEffectOption

data class ImageEffectOptionUiModel(
    val imageEffectOption: ImageEffectOption,
    val isChanged: Boolean,
    val isBetaFeature: Boolean,
)
