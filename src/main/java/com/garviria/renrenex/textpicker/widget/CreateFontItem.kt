/*
 * Pairs a font view model with the VIP flag and turns them into one item through
 * FontWithBundleStatus.create.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontViewModel
import fonts.FontWithBundleStatus

object CreateFontItem : (FontViewModel, Boolean) -> FontWithBundleStatus {
    override fun invoke(font: FontViewModel, isVip: Boolean) =
        FontWithBundleStatus.create(font, isVip)
}
