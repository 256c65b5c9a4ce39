/*
 * Concatenates each pairing's fonts into one list in order, keeping duplicates: two two-font
 * pairings give four entries.
 */
package com.garviria.typeface.source

import fonts.Font
import com.garviria.typeface.source.FontPairing

internal object PairingFontFlattener {
  operator fun invoke(fontPairings: List<FontPairing>): List<Font> {
    val allFonts = mutableListOf<Font>()
    for (pairing in fontPairings) {
      allFonts.addAll(pairing.fonts)
    }
    return allFonts.toList()
  }
}
