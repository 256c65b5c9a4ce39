/*
 * Pairs a background color entry with selection state and optional computed metrics; the
 * one-argument constructor starts selected with every metric null.
 */
package app.palette

class ColorSwatchState(
    val content: BackgroundColorInfo,
    var isSelected: Boolean,
    var chromaticityError: Float? = null,
    var photoMeanChromaticity: Float? = null,
    var photoMeanLightness: Float? = null,
    var contrastRatioLightness: Float? = null,
    private var lightnessError: Float? = null,
    var colorHarmonyLoss: Float? = null
) {
    constructor(content: BackgroundColorInfo) : this(content, true)
}
