/*
 * Turns parsed JSON pairing entries into FontPairing objects by looking up their top and bottom
 * fonts by name in a loaded font list. Output keeps the JSON order. An entry with a missing font
 * is reported as an error and left out, rather than failing the whole list.
 */
package com.garviria.typeface.source

import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.reportException
import fonts.Font
import com.garviria.typeface.source.FontPairing

internal class PairingBuilder(private val jsonFonts: List<FontPairingJsonModel>) {
  operator fun invoke(fonts: List<Font>): List<FontPairing> {
    val output = mutableListOf<FontPairing>()
    for (jsonFont in jsonFonts) {
      // The first match by name wins, so duplicate names in fonts resolve to the earliest one.
      val font1 = fonts.firstOrNull { it.name == jsonFont.fontTop }
      val font2 = fonts.firstOrNull { it.name == jsonFont.fontBottom }
      // isFont1Thinner is set only when the style is exactly the lowercase string thin.
      val pairing: FontPairing? = if (font1 != null && font2 != null) {
        FontPairing(
          identifier = jsonFont.identifier,
          fonts = listOf(font1, font2),
          isBoxLayout = jsonFont.boxedLayout,
          isFont1AllCaps = jsonFont.fontTopUppercased,
          isFont1Thinner = jsonFont.fontTopStyle == "thin"
        )
      } else {
        // Both missing names are reported separately when neither font is found.
        if (font1 == null) {
          DebugException("Cannot find font : ${jsonFont.fontTop}")
            .reportException(Logger.Severity.ERROR, null)
        }
        if (font2 == null) {
          DebugException("Cannot find font : ${jsonFont.fontBottom}")
            .reportException(Logger.Severity.ERROR, null)
        }
        null
      }
      pairing?.let { output.add(it) }
    }
    return output
  }
}
