/*
 * Samples each transform channel at a media time and reports the evaluator's total duration.
 */
package com.garviria.renrenex.animation.evaluator

import com.garviria.common.MediaTime

interface Evaluator {
    val duration: MediaTime

    fun alphaAt(time: MediaTime): Float

    fun scaleAt(time: MediaTime): Float

    fun translationYAt(time: MediaTime): Float

    fun translationXAt(time: MediaTime): Float

    fun rotationAt(time: MediaTime): Float

    /**
     * Empty by default, so types that keep no values may ignore it.
     */
    fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float
    ) {}
}
