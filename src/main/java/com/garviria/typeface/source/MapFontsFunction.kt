/*
 * Returns the font list from a (fonts, merged flag) pair and discards the flag.
 */
package com.garviria.typeface.source

import fonts.Font

internal object MapFontsFunction: Function1<Pair<List<Font>, Boolean>, List<Font>> {
    override fun invoke(fontsWithFlag: Pair<List<Font>, Boolean>): List<Font> {
        return fontsWithFlag.first
    }

}
