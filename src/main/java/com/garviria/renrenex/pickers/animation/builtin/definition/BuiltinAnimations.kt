/*
 * Builds the keyframe evaluators for the built-in scrap animations. Each public function creates
 * an AnimationBuilder, calls setupInitialValues, configures alpha, translation, rotation or scale
 * tracks, and returns the built Evaluator. Functions that take parameters turn the optional JSON
 * map into a direction enum with a fixed default. The variants that receive the scrap and canvas
 * context also use the scrap's position relative to the canvas centre to pick a sign or a target.
 * Several animations share the private applyFade helper, which pairs an alpha fade with their main
 * motion.
 */
package com.garviria.renrenex.pickers.animation.builtin.definition

import android.view.animation.Interpolator
import com.garviria.common.CBRectF
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.Evaluator
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.pickers.animation.builtin.factory.AnimationEvaluatorFactory
import com.garviria.renrenex.pickers.animation.util.parseDirection
import com.garviria.renrenex.pickers.animation.util.parseInOutDirection
import com.garviria.renrenex.pickers.animation.util.parseRotationDirection
import com.garviria.renrenex.pickers.animation.util.parseVerticalDirection
import com.google.gson.JsonElement
import app.animation.Direction
import app.animation.InOutDirection
import app.animation.RotationDirection
import app.animation.VerticalDirection
import app.animation3.AnimationBuilder
import app.animation3.AnimationBuilder.AnimatedProperty
import app.interpolator.InterpolatorFactory

/**
 * Holds no state, so each call returns a new, independent Evaluator.
 */
object BuiltinAnimations {

    /**
     * Animates alpha from 1 at the beginning to 0 at [endTimeMillis].
     */
    private fun AnimationBuilder.applyFade(endTimeMillis: Int, interpolator: Interpolator) {
        configure(AnimatedProperty.Alpha) {
            addKeyframe(MediaTime.BEGINNING, 1F, true)
            addKeyframe(time(endTimeMillis), 0F, true)
            setInterpolator(interpolator)
        }
    }

    fun fadeOut(): Evaluator = AnimationBuilder().setupAndBuild {
        setupInitialValues()
        configure(AnimatedProperty.Alpha) {
            // The alpha track is told not to start from the initial value, and its single keyframe
            // sets alpha to 0 at time(100).
            setStartFromInitial(false)
            addKeyframe(time(100), 0F)
        }
    }

    fun slideIn(
        scrap: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context,
        params: Map<String, JsonElement>?
    ): Evaluator {
        val direction = parseDirection(params, Direction.Horizontally)

        // The travel is 20% of the canvas side along the motion axis. For example, a horizontal
        // slide on a 1000-wide canvas moves 200.
        val distance = (if (direction.isHorizontal) context.width else context.height) * 0.2F
        // For the two-sided directions the sign depends on which half of the canvas the scrap is in
        val displacement = when (direction) {
            Direction.TopDown, Direction.LeftRight -> distance
            Direction.RightLeft, Direction.BottomUp -> -distance
            // A scrap exactly on the centre line counts as the upper half. For example, with
            // height 1000 and y 300, y is at or above 500, so the displacement is -200.
            Direction.Vertically -> if (scrap.positioning.point.y <= context.halfHeight) {
                -distance
            } else {
                distance
            }
            Direction.Horizontally -> if (scrap.positioning.point.x <= context.halfWidth) {
                -distance
            } else {
                distance
            }
        }

        return AnimationBuilder().setupAndBuild {
            setupInitialValues()
            // The fade finishes at 300 while the translation runs until 500, so the scrap is
            // already invisible for the last part of the slide.
            applyFade(300, InterpolatorFactory.easeInQuad())
            val endTime = time(500)
            val interpolator = InterpolatorFactory.easeOutCubic()
            if (direction.isHorizontal) {
                configure(AnimatedProperty.TranslationX) {
                    addKeyframe(endTime, displacement)
                    setInterpolator(interpolator)
                }
            } else {
                configure(AnimatedProperty.TranslationY) {
                    addKeyframe(endTime, displacement)
                    setInterpolator(interpolator)
                }
            }
        }
    }

    fun fade(): Evaluator = AnimationBuilder().setupAndBuild {
        setupInitialValues()
        applyFade(800, InterpolatorFactory.easeInQuad())
    }

    fun flyIn(
        scrap: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context,
        params: Map<String, JsonElement>?
    ): Evaluator {
        val direction = parseDirection(params, Direction.BottomUp)
        // Half the bounding size is added beyond the edge, so the target sits half the scrap's
        // size outside the canvas rather than on the edge itself.
        val bound: CBRectF = scrap.boundingRectF
        val halfHeight = bound.height / 2F
        val halfWidth = bound.width / 2F

        // Target position just outside the canvas edge
        val target = when (direction) {
            Direction.TopDown -> context.height + halfHeight
            Direction.LeftRight -> context.width + halfWidth
            Direction.RightLeft -> -halfWidth
            Direction.BottomUp -> -halfHeight
            Direction.Vertically -> if (scrap.positioning.point.y <= context.halfHeight) {
                -halfHeight
            } else {
                context.height + halfHeight
            }
            Direction.Horizontally -> if (scrap.positioning.point.x <= context.halfWidth) {
                -halfWidth
            } else {
                context.width + halfWidth
            }
        }

        return AnimationBuilder().setupAndBuild {
            setupInitialValues()
            val endTime = time(700)
            val interpolator = InterpolatorFactory.easeInOutQuint()
            if (direction.isHorizontal) {
                // The keyframe takes a translation, not an absolute position, so the current
                // coordinate is subtracted. For example, with width 1000, a bound width of 200, x
                // 300 and LeftRight, the target is 1100 and the offset is 800.
                val offset = target - scrap.positioning.point.x
                configure(AnimatedProperty.TranslationX) {
                    addKeyframe(endTime, offset)
                    setInterpolator(interpolator)
                }
            } else {
                val offset = target - scrap.positioning.point.y
                configure(AnimatedProperty.TranslationY) {
                    addKeyframe(endTime, offset)
                    setInterpolator(interpolator)
                }
            }
        }
    }

    fun shrink(): Evaluator = AnimationBuilder().setupAndBuild {
        setupInitialValues()
        configure(AnimatedProperty.Scale) {
            addKeyframe(time(500), 0F)
            setHoldEnd(true)
            // The negative second control value makes the curve dip below its start. Scale
            // therefore first rises a little above its initial value before falling to 0.
            setInterpolator(InterpolatorFactory.cubicBezier(0.68F, -0.6F, 0.32F, 1F))
        }
    }

    fun tilt(
        scrap: BaseScrapModel,
        context: AnimationEvaluatorFactory.Context,
        params: Map<String, JsonElement>?
    ): Evaluator {
        val outward = InOutDirection.Outward
        val isOutward = parseInOutDirection(params, outward) == outward
        val isLeft = scrap.positioning.point.x <= context.halfWidth
        // Outward tilts a right-half scrap by +20 and a left-half scrap by -20. Inward reverses
        // the signs. A scrap exactly at halfWidth counts as left.
        val angle = if (if (isOutward) !isLeft else isLeft) 20F else -20F

        return AnimationBuilder().setupAndBuild {
            setupInitialValues()
            val interpolator = InterpolatorFactory.easeOutQuad()
            // Both the fade and the rotation end by time(500), with the fade finishing earlier at
            // 300.
            applyFade(300, interpolator)
            configure(AnimatedProperty.Rotation) {
                addKeyframe(time(500), angle)
                setInterpolator(InterpolatorFactory.easeOutCubic())
            }
        }
    }

    fun rotate(params: Map<String, JsonElement>?): Evaluator {
        val clockwise = RotationDirection.Clockwise
        // Clockwise is the default, so a missing or unrecognised parameter gives +20 degrees. Any
        // other parsed direction gives -20.
        val angle = if (parseRotationDirection(params, clockwise) == clockwise) 20F else -20F

        return AnimationBuilder().setupAndBuild {
            setupInitialValues()
            val interpolator = InterpolatorFactory.easeOutQuad()
            applyFade(300, interpolator)
            configure(AnimatedProperty.Rotation) {
                addKeyframe(time(500), angle)
                setInterpolator(InterpolatorFactory.easeOutCubic())
            }
        }
    }

    fun zoom(params: Map<String, JsonElement>?): Evaluator {
        // Only Down shrinks the scrap to 0.7. Up, the default, scales it to 1.3 while it fades.
        val scale = if (parseVerticalDirection(params, VerticalDirection.Up) == VerticalDirection.Down) 0.7F else 1.3F

        return AnimationBuilder().setupAndBuild {
            setupInitialValues()
            applyFade(300, InterpolatorFactory.easeOutQuad())
            configure(AnimatedProperty.Scale) {
                addKeyframe(time(500), scale)
                setInterpolator(InterpolatorFactory.easeOutCubic())
            }
        }
    }
}
