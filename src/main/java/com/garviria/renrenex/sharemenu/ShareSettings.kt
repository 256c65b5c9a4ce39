/*
 * Bundles the collage group, page index, watermark choice and width, and output option for
 * sharing.
 */
package com.garviria.renrenex.sharemenu

import com.garviria.renrenex.model.collage.CollageGroup

data class ShareSettings(
    val collageProject: CollageGroup,
    val outputPageIndex: Int,
    val hasAddWatermark: Boolean,
    val watermarkWidthPercentage: Float,
    val outputOption: ShareOption
)
