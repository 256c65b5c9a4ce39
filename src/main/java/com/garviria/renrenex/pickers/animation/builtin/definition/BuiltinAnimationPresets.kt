package com.garviria.renrenex.pickers.animation.builtin.definition

import app.animation3.AnimationBuilder
import app.animation3.AnimationBuilder.AnimatedProperty
import app.animation3.setInitialState
import app.interpolator.InterpolatorFactory
import app.interpolator.interpolator
import app.util.randomlyNegate
import com.garviria.common.MediaTime
import com.garviria.common.MediaTime.Companion.MilliSecond
import com.garviria.renrenex.animation.evaluator.AnimationEvaluator
import com.garviria.renrenex.pickers.animation.builtin.factory.AnimationEvaluatorFactory
import com.garviria.renrenex.pickers.animation.util.scaleToContext
import kotlin.random.Random

/**
 * Animation presets that contain common animation patterns.
 *
 * It relies on [AnimationBuilder] to build animations, and use other utility functions like
 * [randomlyNegate] [scaleToContext] to ease the work
 */
object BuiltinAnimationPresets {

    /**
     * Makes the target bounce up and down using easing curves.
     *
     * The total duration of the animation will always be in the range of 1.8~2.4 seconds.
     * The amplitude of the animation will be in the range of 8~12 units.
     * The direction of the animation will be upwards.
     */
    fun createBounce(context: AnimationEvaluatorFactory.Context): AnimationEvaluator {
        val amplitude = Random.nextDouble(8.0, 12.0).toFloat().scaleToContext(context)
        // Each leg gets half the total because the two legs are concatenated. For example, a
        // random 2000 ms gives 1000 ms up and 1000 ms down. nextInt excludes 2400, so the total is
        // 1800–2399 ms.
        val duration = Random.nextInt(1800, 2400).MilliSecond() / 2

        return AnimationBuilder()
            .setup {
                setInitialState()
                configure(AnimatedProperty.TranslationY) {
                    // A negative Y offset moves the target up, which matches the upward direction
                    // documented above.
                    putSample(duration, -amplitude)
                    interpolator = InterpolatorFactory.instance.easeInOutQuad()
                }
            }
            .andConcat {
                configure(AnimatedProperty.TranslationY) {
                    putSample(duration, 0f)
                    interpolator = InterpolatorFactory.instance.easeInOutQuad()
                }
            }
            .setRepeat(true)
            .build()
    }

    /**
     * Scales the target up by 5% and then scales it down, repeating indefinitely.
     *
     * The total duration of the animation will always be in the range of 2~3 seconds.
     */
    fun createPulse(): AnimationEvaluator {
        val duration = Random.nextInt(2000, 3000)
        return AnimationBuilder().setupAndBuild {
            setInitialState()
            configure(AnimatedProperty.Scale) {
                // The peak keyframe is at half the total and the return to 1 is at the full total.
                // For example, 2500 gives a peak at 1250 ms and rest at 2500 ms.
                addScaleKeyframe(millisToMediaTime(duration / 2), 1.05f)
                addScaleKeyframe(millisToMediaTime(duration), 1f)
            }
            setRepeat(true)
        }
    }

    /**
     * Applies a quick wobble effect to the target by rotating it to one side and back repeatedly.
     *
     * The total duration of the animation will always be in the range of 0.8~1.2 seconds.
     * The rotation will always be in the range of 2~3 degrees, in a random direction.
     * The wobble effect will repeat indefinitely.
     */
    fun createWobble(): AnimationEvaluator {
        // The upper bounds passed to Random are exclusive.
        val rotation = Random.nextDouble(2.0, 3.0).toFloat().randomlyNegate()
        val duration = Random.nextInt(800, 1200).MilliSecond()
        return AnimationBuilder().setupAndBuild {
            setInitialState()
            configure(AnimatedProperty.Rotation) {
                setExtrapolateEnd(false)
                putSample(duration / 2, rotation)
                putSample(duration, 0f)
            }
            setRepeat(true)
        }
    }

    /**
     * Rotates the target to one side and back with easing, repeating indefinitely.
     *
     * The total duration of the animation will always be in the range of 1.2~1.4 seconds.
     * The rotation will be either 3~5 degrees or -3~-5 degrees.
     */
    fun createSpin(): AnimationEvaluator {
        val rotation = Random.nextDouble(3.0, 5.0).toFloat().randomlyNegate()
        // The total is halved with integer division before conversion, since two concatenated legs
        // share it. For example, 1301 gives 650 ms per leg.
        val duration = (Random.nextInt(1200, 1400) / 2).MilliSecond()

        return AnimationBuilder()
            .setup {
                setInitialState()
                configure(AnimatedProperty.Rotation) {
                    putSample(duration, rotation)
                    interpolator = InterpolatorFactory.instance.easeInOutQuad()
                }
            }
            .andConcat {
                configure(AnimatedProperty.Rotation) {
                    putSample(duration, 0f)
                    interpolator = InterpolatorFactory.instance.easeInOutQuad()
                }
            }
            .setRepeat(true)
            .build()
    }

    /**
     * Creates an animation where the target jiggles in different directions randomly.
     */
    fun createJiggle(context: AnimationEvaluatorFactory.Context): AnimationEvaluator {
        // One signed amplitude is shared by both axes, so X and Y always move in the same
        // direction.
        val amplitude = Random.nextDouble(1.0, 4.0)
            .toFloat()
            .randomlyNegate()
            .scaleToContext(context)

        // The final (0, 0) entry brings the target back to rest before the loop repeats.
        val delta = listOf(
            amplitude to 0f,
            0f to amplitude,
            0f to 0f
        )

        return AnimationBuilder().setupAndBuild {
            setInitialState()

            var timeCursor = MediaTime.BEGINNING
            delta.forEach { (translationX, translationY) ->
                val duration = Random.nextInt(300, 500).MilliSecond()
                // The cursor accumulates so each keyframe follows the previous one. Three steps of
                // 300–499 ms make one loop last 900–1497 ms.
                timeCursor += duration

                addTranslationXKeyframe(t = timeCursor, tx = translationX)
                addTranslationYKeyframe(t = timeCursor, ty = translationY)
            }
            configure(AnimatedProperty.all) {
                setExtrapolateEnd(false)
            }

            setRepeat(true)
        }
    }
}
