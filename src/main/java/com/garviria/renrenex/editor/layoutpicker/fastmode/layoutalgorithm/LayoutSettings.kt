package com.garviria.renrenex.editor.layoutpicker.fastmode.layoutalgorithm

import com.garviria.common.CBSize

/* Spacing, start offsets and sorted image sizes for a layout */
internal class LayoutSettings(
    private val topSpacing: Float,
    private val bottomSpacing: Float,
    val startTopLeft: Float,
    val startBottomLeft: Float,
    val sortedImageSizes: List<CBSize>
) {
    /**
     * True only when both top and bottom spacing are at least 10.
     */
    val hasMinimumSpacing: Boolean
        get() = topSpacing >= 10f && bottomSpacing >= 10f
}
