/*
 * Computes a scrap's alpha and transform matrix at a media time by combining the scrap's stored
 * positioning with the evaluator's offsets.
 */
package animation

import android.graphics.Matrix
import com.garviria.common.CBPositioning
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.Evaluator
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel

data class LayerAnimation(
    private val scrap: BaseScrapModel,
    val evaluator: Evaluator
) : ScrapAnimation() {

    override val duration: Long = -1L

    private val matrix = Matrix()

    private val positioning: CBPositioning = scrap.positioning

    fun progressAt(mediaTime: MediaTime): Float = evaluator.alphaAt(mediaTime)

    /**
     * Returns the same Matrix on every call after resetting and refilling it, so a caller that
     * keeps the result sees the next call overwrite it.
     */
    fun matrixAt(mediaTime: MediaTime): Matrix {
        return matrix.apply {
            reset()
            val s = evaluator.scaleAt(mediaTime)
            // Post-concatenation applies the scale first, then the rotation about the origin, then
            // the translation. For example, a positioning scale of 2 and an evaluator scale of 1.5
            // give 3 on both axes.
            postScale(positioning.scale * s, positioning.scale * s)
            postRotate(positioning.rotateInDegree + evaluator.rotationAt(mediaTime))
            postTranslate(positioning.point.x + evaluator.translationXAt(mediaTime),
                positioning.point.y + evaluator.translationYAt(mediaTime))
        }
    }
}
