/*
 * Passes every channel query to a child after mapping the caller's time through scaleTime with the
 * child's duration. It reports that same duration as its own.
 */
package com.garviria.renrenex.animation.evaluator

import app.interpolator.scaleTime
import com.garviria.common.MediaTime

/**
 * Always loop through child evaluator
 */
class LoopingEvaluator(private val delegation: Evaluator) : Evaluator {
    /**
     * Read from the delegate each time, as duration below does.
     */
    private val loopDuration: MediaTime
        get() = delegation.duration

    /**
     * This is the length of one pass of the child, not the total length of looped playback.
     */
    override val duration: MediaTime
        get() = delegation.duration

    /**
     * scaleTime decides how the time is mapped. Each call reads loopDuration again, so a child
     * whose duration changes is seen on the next query.
     */
    private fun wrapTime(globalTime: MediaTime): MediaTime = globalTime.scaleTime(loopDuration)

    override fun alphaAt(time: MediaTime): Float = delegation.alphaAt(wrapTime(time))

    override fun scaleAt(time: MediaTime): Float = delegation.scaleAt(wrapTime(time))

    override fun translationYAt(time: MediaTime): Float =
        delegation.translationYAt(wrapTime(time))

    override fun translationXAt(time: MediaTime): Float =
        delegation.translationXAt(wrapTime(time))

    override fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float
    ) {
        delegation.setValues(scale, translationX, translationY, rotationInDegree, alpha)
    }

    override fun rotationAt(time: MediaTime): Float = delegation.rotationAt(wrapTime(time))
}
