/*
 * Checks that the list holds a font with the item's name as an installed font. It never returns
 * false: a missing name or a non-installed match throws IllegalStateException, so a filter using
 * it fails the stream.
 */
package com.garviria.renrenex.textpicker.widget

import com.garviria.renrenex.textpicker.FontListItem
import fonts.FontWithBundleStatus
import fonts.InstalledFontViewModel

class HasInstalledFont(private val item: FontListItem) : (List<FontWithBundleStatus>) -> Boolean {
    override fun invoke(fonts: List<FontWithBundleStatus>): Boolean {
        val fontName = item.font.fontViewModel.fontName

        val isInstalled = fonts
            .find { it.fontViewModel.fontName == fontName }
            ?.fontViewModel is InstalledFontViewModel

        if (!isInstalled)
            throw IllegalStateException("Font downloaded but not converted into installed font: $fontName")

        return isInstalled
    }
}
