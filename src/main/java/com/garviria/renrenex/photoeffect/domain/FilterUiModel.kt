/*
 * Holds what one filter row shows: thumbnail, selection, VIP status and an optional category.
 */
package com.garviria.renrenex.photoeffect.domain

import android.graphics.Bitmap
import app.alrovia.VipStatus

data class FilterUiModel(
    val filterId: String,
    val filterName: String,
    val thumbnail: Bitmap,
    val selected: Boolean,
    val vipStatus: VipStatus,
    val categoryName: String? = null,
) {
    /**
     * Matches only the exact lowercase id "none".
     */
    fun isNone(): Boolean = "none" == filterId

    companion object
}
