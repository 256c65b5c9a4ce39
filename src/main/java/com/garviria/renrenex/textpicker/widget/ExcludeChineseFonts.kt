/*
 * Drops fonts whose language preferences contain "zh" and keeps the rest in their original order.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object ExcludeChineseFonts : (List<FontWithBundleStatus>) -> List<FontWithBundleStatus> {
    override fun invoke(fonts: List<FontWithBundleStatus>) =
        fonts.filterNot { it.fontViewModel.languagePreferences.contains("zh") }
}
