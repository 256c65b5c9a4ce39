/*
 * Wraps a single font as a picker item under the ALL tag.
 */
package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.textpicker.FontListItem
import fonts.FontTag
import fonts.FontWithBundleStatus

object ToFontSelection : (FontWithBundleStatus) -> FontListItem {
    override fun invoke(font: FontWithBundleStatus) = FontListItem(FontTag.ALL, font)
}
