package com.garviria.renrenex.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A width and height in pixels, as the back end gives a template's or a photo's size.
 */
@Parcelize
data class Size2(val width: Int, val height: Int) : Parcelable
