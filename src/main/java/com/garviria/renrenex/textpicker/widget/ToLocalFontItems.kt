/*
 * Converts each font view model into a bundle-status item using the pair's VIP flag, keeping list
 * order.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontViewModel
import fonts.FontWithBundleStatus

object ToLocalFontItems : (Pair<List<FontViewModel>, Boolean>) -> List<FontWithBundleStatus> {
    override fun invoke(pair: Pair<List<FontViewModel>, Boolean>) =
        pair.first.map {
            FontWithBundleStatus.create(it, pair.second)
        }
}
