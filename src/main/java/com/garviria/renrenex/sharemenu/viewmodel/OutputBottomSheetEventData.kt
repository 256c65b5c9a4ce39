/*
 * Holds whether a collage is animated and how many pages it has.
 */
package com.garviria.renrenex.sharemenu.viewmodel

data class OutputBottomSheetEventData(
    val isAnimatedCollage: Boolean,
    val pageCount: Int
)
