/*
 * Holds named colour swatches. fromSwatches builds a palette from a list and keeps only the last
 * swatch for each repeated name, and empty gives a palette with no swatches.
 */
package com.garviria.renrenex.imageanalyzer

class ColorPalette(private val swatchMap: Map<String, Swatch>) {
    /**
     * Each of these lookups is null when no swatch has exactly that name.
     */
    private val primarySwatch: Swatch? = swatchMap["Primary"]
    private val secondarySwatch: Swatch? = swatchMap["Secondary"]
    private val vibrantSwatch: Swatch? = swatchMap["Vibrant"]
    private val lightVibrantSwatch: Swatch? = swatchMap["LightVibrant"]
    private val darkVibrantSwatch: Swatch? = swatchMap["DarkVibrant"]
    private val mutedSwatch: Swatch? = swatchMap["Muted"]
    private val lightMutedSwatch: Swatch? = swatchMap["LightMuted"]
    private val darkMutedSwatch: Swatch? = swatchMap["DarkMuted"]

    val swatches: List<Swatch>
        get() {
            return swatchMap.values.toList()
        }

    companion object {
        /**
         * @param swatches If several swatches share the same name, the last one
         * of them is used.
         */
        fun fromSwatches(swatches: List<Swatch>): ColorPalette {
            // The mutable map keeps insertion order, and replacing a value keeps its key's
            // position, so the list [A1, B, A2] yields swatches [A2, B].
            val swatchMap = swatches
                .fold(mutableMapOf<String, Swatch>()) { map, swatch ->
                    map[swatch.name] = swatch
                    map
                }
                .toMap()

            return ColorPalette(swatchMap)
        }

        fun empty(): ColorPalette = ColorPalette(mutableMapOf())
    }
}
