/*
 * Two threshold checks on collage and photo dimensions.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import app.scrap.CollageOptionData
import app.util.roundToDecimals

import com.garviria.common.CBSizeF

object ListSizeCheck {

/**
 * With the defaults, a 1000-wide collage allows 210 of summed width, so three 80-wide scraps (240)
 * return true.
 */
fun exceedsCollageSize(collageOptionData: CollageOptionData, percentageOfCollageSize: Float = 0.21f): Boolean {
    val maxSumOfWidth = percentageOfCollageSize * collageOptionData.sizeF.width
    val maxSumOfHeight = percentageOfCollageSize * collageOptionData.sizeF.height
    val sumOfChildrenWidthFrames = collageOptionData.scraps.map { it.sizeF.width }.sum()
    val sumOfChildrenHeightFrames = collageOptionData.scraps.map { it.sizeF.height }.sum()
    return sumOfChildrenWidthFrames > maxSumOfWidth || sumOfChildrenHeightFrames > maxSumOfHeight
}

/**
 * Ratios that are equal after roundToDecimals(1) count once; by default two distinct values return
 * true and an empty list returns false.
 */
fun hasManyAspectRatios(
    photoSizes: List<CBSizeF>,
    lowerThresholdOfAspectRatio: Int = 1
): Boolean =
    photoSizes.map { it.ratio.toDouble().roundToDecimals(1) }.toSet().size > lowerThresholdOfAspectRatio
}
