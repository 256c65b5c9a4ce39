package com.garviria.renrenex.imageanalyzer

import ui.color.ArgbColor

/**
 * A [Swatch] represents some body color with some fetched variations.
 * [name] could be "Primary", "Secondary", "Vibrant", "LightVibrant",
 * "DarkVibrant", "Muted", "LightMuted", "DarkMuted".
 * [color] is the base color of this swatch.
 * [titleColor], [bodyColor]: optional colors for the title text and body text.
 */
class Swatch(
    val name: String,
    val color: ArgbColor,
    private val titleColor: ArgbColor? = null,
    private val bodyColor: ArgbColor? = null,
) {
    /** [color] with its saturation capped at 0.6 */
    private val vibrantColor: ArgbColor = run {
        val vibrantHsl = color.toHsl()
        // Index 1 is saturation; lower values pass unchanged.
        vibrantHsl[1] = vibrantHsl[1].coerceAtMost(0.6f)
        ArgbColor.fromHsl(vibrantHsl)
    }

    /** vibrantColor with its lightness clamped into 0.7..0.9 */
    val darkVibrantColor: ArgbColor = run {
        val darkVibrantHsl = vibrantColor.toHsl()
        darkVibrantHsl[2] = darkVibrantHsl[2].coerceIn(0.7f, 0.9f)
        ArgbColor.fromHsl(darkVibrantHsl)
    }

    /**
     * Starts from a lightness of 0.7..0.9, so the result lands in 0.2..0.4 and the floor at 0 is
     * never reached.
     */
    val mutedColor: ArgbColor = run {
        // a darker variation of darkVibrantColor
        val darkVibrantHsl = darkVibrantColor.toHsl()
        darkVibrantHsl[2] = (darkVibrantHsl[2] - 0.5f).coerceAtLeast(0f)
        ArgbColor.fromHsl(darkVibrantHsl)
    }

    /** vibrantColor with its lightness clamped into 0.35..0.5 */
    val lightMutedColor: ArgbColor = run {
        val lightMutedHsl = vibrantColor.toHsl()
        lightMutedHsl[2] = (lightMutedHsl[2]).coerceIn(0.35f, 0.5f)
        ArgbColor.fromHsl(lightMutedHsl)
    }

    /** a brighter color of lightMutedColor */
    val darkMutedColor: ArgbColor = run {
        val darkMutedHsl = lightMutedColor.toHsl()
        // Input lightness is 0.35..0.5, so the result lands in about 0.75..0.9.
        darkMutedHsl[2] = (darkMutedHsl[2] + 0.4f).coerceAtMost(1f)
        ArgbColor.fromHsl(darkMutedHsl)
    }

    /**
     * Derived colors are left out because they come only from [color].
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Swatch) return false

        if (name != other.name) return false
        if (color != other.color) return false
        if (titleColor != other.titleColor) return false
        if (bodyColor != other.bodyColor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + (titleColor?.hashCode() ?: 0)
        result = 31 * result + (bodyColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CBSwatch(" +
                "name=$name, " +
                "color=$color, " +
                "titleColor=$titleColor, " +
                "bodyColor=$bodyColor" +
                ")"
    }
}
