package com.garviria.renrenex.imageanalyzer

/**
 * Values you can use to specify which Swatch is desired from the result of
 *[ColorPalette].
 * [Swatch.name] is one of the swatch name in this enum class.
 */
enum class SwatchType {
    /**
     * Constant names are the string keys ColorPalette looks up; renaming one breaks that lookup.
     */
    Primary,
    Secondary,
    Vibrant,
    LightVibrant,
    DarkVibrant,
    Muted,
    LightMuted,
    DarkMuted
}
