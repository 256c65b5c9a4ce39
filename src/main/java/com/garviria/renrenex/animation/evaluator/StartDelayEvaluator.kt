/*
 * Delays a child evaluator. Times up to the offset sample the child at MediaTime.BEGINNING, and
 * later times are shifted back by the offset. The reported duration adds the offset to the child's
 * duration.
 */
package com.garviria.renrenex.animation.evaluator

import com.garviria.common.MediaTime

class StartDelayEvaluator(
    private val timeOffset: MediaTime,
    private val delegation: Evaluator
) : Evaluator {
    /**
     * Before the time reach initial offset, using the value at [MediaTime.BEGINNING]
     */
    private fun toLocalTime(globalTime: MediaTime): MediaTime =
        if (globalTime > timeOffset) (globalTime - timeOffset) else MediaTime.BEGINNING

    override fun alphaAt(time: MediaTime): Float = delegation.alphaAt(toLocalTime(time))

    /**
     * With offset 2 and a child lasting 3, this is 5. Time 5 reaches the child as 3, and time 1
     * reaches it as MediaTime.BEGINNING.
     */
    override val duration: MediaTime
        get() = timeOffset + delegation.duration

    override fun scaleAt(time: MediaTime): Float = delegation.scaleAt(toLocalTime(time))

    override fun translationYAt(time: MediaTime): Float =
        delegation.translationYAt(toLocalTime(time))

    override fun translationXAt(time: MediaTime): Float =
        delegation.translationXAt(toLocalTime(time))

    override fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float
    ) {
        // The offset plays no part in setValues.
        delegation.setValues(scale, translationX, translationY, rotationInDegree, alpha)
    }

    override fun rotationAt(time: MediaTime): Float = delegation.rotationAt(toLocalTime(time))
}
