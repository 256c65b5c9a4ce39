package app.anchor

import com.garviria.common.CBSize
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.ScreenUtils
import kotlin.math.min

/**
 * Scales a [Collage] to fit the current screen while preserving its aspect ratio.
 *
 * The method calculates a uniform scale factor based on the collage and screen dimensions,
 * and applies that scaling to:
 * - The collage's size
 * - The position and scale of each [Scrap] within it
 * - The size of the collage's background (if defined)
 *
 * @param collage The [Collage] to be rescaled in place.
 */
fun rescaleCollage(collage: Collage) {
    val collageWidth = collage.width
    val collageHeight = collage.height
    val screenWidth = ScreenUtils.getScreenWidth()
    val screenHeight = ScreenUtils.getScreenHeight()

    // The smaller ratio keeps the whole collage on screen. For a 1000x2000 collage on a 1080x1920
    // screen, min(1.08, 0.96) gives 0.96, so the collage becomes 960x1920.
    val scale = min(screenWidth / collageWidth.toFloat(), screenHeight / collageHeight.toFloat())
    // toInt truncates, so the size can fall a pixel short.
    collage.size = CBSize((collageWidth * scale).toInt(), (collageHeight * scale).toInt())
    collage.scraps.forEach { scrap ->
        val scaledPoint = scrap.positioning.point.scale(scale)
        // Position and scale are multiplied by the same factor, so scraps keep their layout
        // relative to the canvas.
        val scaledScale = scrap.positioning.scale * scale
        scrap.positioning = scrap.positioning.copy(
            point = scaledPoint,
            scale = scaledScale
        )
    }
    val backgroundSize = collage.background.size
    if (backgroundSize != null) {
        collage.background = collage.background.copy(size = backgroundSize.times(scale))
    }
}

/**
 * The same rescale under the object form that the layout generators and the cloud restore call.
 */
object CollageRescaler {
    fun rescaleCollage(collage: Collage) = app.anchor.rescaleCollage(collage)
}
