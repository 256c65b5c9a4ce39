/*
 * Drops every font whose language preferences contain "zh" or "ja" and keeps the rest in order, so
 * a font listing neither passes through.
 */
package com.garviria.renrenex.textpicker.widget

import fonts.FontWithBundleStatus

object ExcludeChineseAndJapaneseFonts : (List<FontWithBundleStatus>) -> List<FontWithBundleStatus> {
    override fun invoke(fonts: List<FontWithBundleStatus>) =
        fonts.filterNot { font ->
            listOf("zh", "ja").any {
                font.fontViewModel.languagePreferences.contains(it)
            }
        }
}
