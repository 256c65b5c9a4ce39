package com.garviria.renrenex.content.template.domain

import androidx.annotation.StringRes
import com.garviria.renrenex.google_beta.R

/**
 * The canvas-shape filter of the template search, as bounds on the template's width / height
 * ratio; a null bound is open.
 */
enum class SizeFilter(
    @StringRes val labelRes: Int,
    val lowerAspectRatio: Float?,
    val upperAspectRatio: Float?
) {
    SQUARE(R.string.template_size_square, 0.99f, 1.01f),
    PORTRAIT(R.string.template_size_portrait, null, 0.99f),
    LANDSCAPE(R.string.template_size_landscape, 1.01f, null);

    fun matchesAspectRatio(ratio: Float): Boolean =
        (lowerAspectRatio == null || ratio >= lowerAspectRatio) &&
            (upperAspectRatio == null || ratio <= upperAspectRatio)
}
