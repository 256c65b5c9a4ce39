/*
 * Holds output video settings; construction throws IllegalArgumentException unless width and
 * height are both even, and makeEven rounds an odd size down, e.g. 721 to 720.
 */
package app.composition

import com.garviria.common.MediaTime

data class CompositionConfig(
    val totalDuration: MediaTime,
    /** must be an even number */
    val width: Int,
    /** must be an even number */
    val height: Int,
    val framesPerSecond: Int = -1,
    val videoMimeType: String = "video/avc",
    val videoBitRate: Int = 5_000_000,
) {
    init {
        require(
            width % 2 == 0 && height % 2 == 0
        ) { "invalid size: ($width, $height), both width and height need to be divisible by 2" }
    }

    companion object {
        fun makeEven(size: Int): Int {
            return if (size % 2 == 0) size else size - 1
        }
    }
}
