/*
 * Value holder for lightness, chroma, hue in degrees, and alpha.
 */
package color

data class LCHColor(
    val l: Float,
    val c: Float,
    val h: Float,
    val alpha: Float)
