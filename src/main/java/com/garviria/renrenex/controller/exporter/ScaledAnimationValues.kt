package com.garviria.renrenex.controller.exporter

import app.render.PropertyAnimator
import com.garviria.common.MediaTime
import com.garviria.renrenex.animation.evaluator.Evaluator

/**
 * A scrap's animation for the video export: the evaluator's values at a time in microseconds (the
 * composition's clock), with the translations scaled from collage to output pixels.
 */
internal class ScaledAnimationValues(
    private val evaluator: Evaluator,
    private val scale: Float
) : PropertyAnimator {

    override fun getScale(time: Long): Float = evaluator.scaleAt(MediaTime.MicroSecond(time))

    override fun getOffsetX(time: Long): Float = evaluator.translationXAt(MediaTime.MicroSecond(time)) * scale

    override fun getOffsetY(time: Long): Float = evaluator.translationYAt(MediaTime.MicroSecond(time)) * scale

    override fun getAlpha(time: Long): Float = evaluator.alphaAt(MediaTime.MicroSecond(time))

    override fun getRotation(time: Long): Float = evaluator.rotationAt(MediaTime.MicroSecond(time))
}
