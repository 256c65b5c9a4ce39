/*
 * Holds the collage id, source image URL and starting effects handed to the photo-effect request.
 */
package com.garviria.renrenex.editor.pickers.external

import com.garviria.renrenex.model.collage.scrap.ImageEffect

class PhotoEffectState(
    val collageId: Long,
    val sourceUrl: String,
    val originalEffects: List<ImageEffect>?
)
