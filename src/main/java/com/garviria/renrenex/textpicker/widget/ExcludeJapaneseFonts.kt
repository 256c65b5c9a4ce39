/*
 * Drops fonts whose language preferences contain "ja" and keeps the rest in their original order.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object ExcludeJapaneseFonts : (List<FontWithBundleStatus>) -> List<FontWithBundleStatus> {
    override fun invoke(fonts: List<FontWithBundleStatus>) =
        fonts.filterNot { it.fontViewModel.languagePreferences.contains("ja") }
}
