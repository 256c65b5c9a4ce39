/*
 * Turns an ARGB_8888 bitmap into rows of sRGBColor with channels scaled to 0..1. The grids can
 * then be mapped colour by colour to HSV or LCH, keeping the same rows and columns.
 */
package color

import android.graphics.Bitmap

fun List<List<sRGBColor>>.toHSVGrid(): List<List<HSVColor>> {
    return this.map { row ->
        row.map { it.toHSV() }
    }
}

fun List<List<sRGBColor>>.toLCHGrid(): List<List<LCHColor>> {
    return this.map { row ->
        row.map { it.toLCH() }
    }
}

fun Bitmap.toRGBGrid(): List<List<sRGBColor>> {
    require(config == Bitmap.Config.ARGB_8888) { "Bitmap must be in ARGB_8888 format" }
    val result = Array(height) { mutableListOf<sRGBColor>() }
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    for (i in pixels.indices) {
        val argb = pixels[i]
        val red = (argb shr 16) and 0xFF
        val green = (argb shr 8) and 0xFF
        val blue = argb and 0xFF
        val alpha = (argb shr 24) and 0xFF
        // getPixels fills the array row by row with stride width, so i / width is the row; e.g.
        // width 4 puts pixel 9 in row 2.
        result[i / width].add(
            sRGBColor(red.toFloat() / 0xFF, green.toFloat() / 0xFF, blue.toFloat() / 0xFF, alpha / 255f))
    }
    return result.toList()
}
