/*
 * Gives a collage a small random rotation when its Single is subscribed, using the strategy fixed
 * at construction: a separate angle per scrap, one shared angle written to every scrap, or one
 * angle passed with the canvas fit mode to fitCollageToCanvas for the whole group.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import app.anchor.ImageFitMode
import com.garviria.common.CBPositioning
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.util.fitCollageToCanvas
import com.garviria.renrenex.editor.util.rotateBy
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single
import java.util.Random
import kotlin.math.PI

class RandomRotationDecorator(
    private val canvasStrategy: ImageFitMode = ImageFitMode.Fill,
    private val strategy: RotationStrategy = RotationStrategy.Group,
    private val normalizedRotationThreshold: Float = 0.027777778f, // 10f / 360f
) : CollageProcessor {
    enum class RotationStrategy {
        IndividualRandom,
        IndividualSameValue,
        Group
    }

    private val random = Random()

    /**
     * Takes a magnitude of 0 to 0.99 times normalizedEndBound·π, in steps of one hundredth, with a
     * random sign; with the default 0.0278 the largest angle is 0.99 × 0.0278 × π ≈ 0.0864 rad
     * (about 4.95°), and zero can occur.
     */
    private fun randomAngle(normalizedEndBound: Float): Float {
        val sign = if (random.nextBoolean()) 1 else -1
        return sign * (random.nextInt(100) / 100.0f * normalizedEndBound * PI).toFloat()
    }

    private fun rotateGroup(collage: Collage, rotationThreshold: Float): Collage {
        return collage.fitCollageToCanvas(randomAngle(rotationThreshold), canvasStrategy)
    }

    private fun rotateEachRandomly(collage: Collage, rotationThreshold: Float): Collage {
        collage.scraps.forEach { holder ->
            holder.rotateBy(randomAngle(rotationThreshold))
        }
        return collage
    }

    private fun rotateEachSameAngle(collage: Collage, rotationThreshold: Float): Collage {
        // One angle is drawn before the loop and replaces each scrap's existing rotation, so all
        // scraps end up at the same absolute angle.
        val randomAngle = randomAngle(rotationThreshold)
        collage.scraps.forEach { holder ->
            holder.positioning = holder.positioning.copy(rotateInRadians = randomAngle)
        }
        return collage
    }

    private fun rotateCollage(collage: Collage): Collage {
        return when (strategy) {
            RotationStrategy.IndividualRandom -> rotateEachRandomly(collage, normalizedRotationThreshold)
            RotationStrategy.IndividualSameValue -> rotateEachSameAngle(collage, normalizedRotationThreshold)
            RotationStrategy.Group -> rotateGroup(collage, normalizedRotationThreshold)
        }
    }

    override fun prepareCollage(collage: Collage) = Single.fromCallable { rotateCollage(collage) }
}
