/*
 * Describes a scrap border's width and its shadow drawable with inset.
 */
package com.garviria.renrenex.collageview

import android.graphics.Rect
import android.graphics.drawable.Drawable

data class ScrapBorderResource(
    val borderWidth: Int,
    val shadowDrawable: Drawable,
    val shadowInset: Rect
)
