/*
 * Holds one option row's icon, ShareOption and display name for the adapter.
 */
package com.garviria.renrenex.sharemenu

import androidx.annotation.DrawableRes

internal data class OutputOptionListItem(
    @param:DrawableRes
    val iconResId: Int,
    val outputOption: ShareOption,
    val name: String,
)
