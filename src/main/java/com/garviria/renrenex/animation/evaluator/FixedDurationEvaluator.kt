/*
 * Replaces only the reported duration of a child evaluator. Every channel query and every
 * setValues call goes to the child with the time unchanged, so times past the stated duration
 * still get values from the child.
 */
package com.garviria.renrenex.animation.evaluator

import com.garviria.common.MediaTime

/**
 * The duration passed in is returned in place of the child's own, and nothing here limits the time
 * to it.
 */
class FixedDurationEvaluator(
    override val duration: MediaTime,
    private val delegation: Evaluator
) :
    Evaluator {
    override fun alphaAt(time: MediaTime): Float = delegation.alphaAt(time)

    override fun scaleAt(time: MediaTime): Float = delegation.scaleAt(time)

    override fun translationYAt(time: MediaTime): Float = delegation.translationYAt(time)

    override fun translationXAt(time: MediaTime): Float = delegation.translationXAt(time)

    override fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float
    ) {
        delegation.setValues(scale, translationX, translationY, rotationInDegree, alpha)
    }

    override fun rotationAt(time: MediaTime): Float = delegation.rotationAt(time)
}
