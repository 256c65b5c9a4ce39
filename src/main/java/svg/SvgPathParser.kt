package svg

import android.graphics.Path
import androidx.core.graphics.PathParser

/**
 * Turns SVG path data (the "d" attribute: M, L, C, Z ...) into an android Path.
 */
object SvgPathParser {

    /** The path of [pathData], or null when it is not valid path data. */
    @JvmStatic
    fun parse(pathData: String): Path? =
        try {
            PathParser.createPathFromPathData(pathData)
        } catch (e: RuntimeException) {
            null
        }

    /** The path of [pathData]; an empty path when it is not valid path data. */
    @JvmStatic
    fun parsePath(pathData: String): Path = parse(pathData) ?: Path()
}
