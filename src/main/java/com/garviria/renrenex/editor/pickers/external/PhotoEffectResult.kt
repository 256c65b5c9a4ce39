/*
 * Carries an optional replacement image URI, an optional effect list, and the image's width and
 * height.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.scrap.ImageEffect

data class PhotoEffectResult(
    val newImageUri: String?,
    val effects: List<ImageEffect>?,
    val width: Float,
    val height: Float,
)
