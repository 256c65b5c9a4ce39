/*
 * Wraps a Palette swatch with a display name and a hex colour string for the swatch list.
 */
package com.garviria.renrenex.activities.roi

import androidx.palette.graphics.Palette

data class SwatchUIModel(
    val name: String,
    private val colorCode: String,
    val swatch: Palette.Swatch
) {
    companion object {
        fun create(
            name: String,
            swatch: Palette.Swatch?,
        ): SwatchUIModel? {
            // A null swatch yields null, which lets callers drop colours the palette did not
            // produce.
            if (swatch == null) return null

            return SwatchUIModel(
                name = name,
                colorCode = toHexColorCode(swatch),
                swatch
            )
        }

        fun toHexColorCode(swatch: Palette.Swatch): String {
            // The mask strips the alpha byte, so an rgb of 0xFF336699 becomes "#336699".
            return String.format("#%06X", 0xFFFFFF and swatch.rgb)
        }
    }
}
