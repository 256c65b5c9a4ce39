/*
 * Holds one fixed value per channel and returns it for any time. setValues overwrites all five
 * values at once, and only the constructor sets the duration.
 */
package com.garviria.renrenex.animation.evaluator

import com.garviria.common.MediaTime

class ValueEvaluator(
    private var scale: Float = 1.0f,
    private var translationX: Float = 0.0f,
    private var translationY: Float = 0.0f,
    private var rotation: Float = 0.0f,
    private var alpha: Float = 1.0f,
    override val duration: MediaTime = MediaTime.BEGINNING
): Evaluator {
    companion object {
        /**
         * Every user of DEFAULT shares this one instance, so calling setValues on it changes what
         * all of them read.
         */
        val DEFAULT = ValueEvaluator()
    }

    override fun alphaAt(time: MediaTime): Float = this.alpha

    override fun scaleAt(time: MediaTime): Float = this.scale

    override fun translationYAt(time: MediaTime): Float = this.translationY

    override fun translationXAt(time: MediaTime): Float = this.translationX

    override fun rotationAt(time: MediaTime): Float = this.rotation

    override fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float) {
        this.scale = scale
        this.translationX = translationX
        this.translationY = translationY
        // The degree value is stored in rotation and returned unchanged by rotationAt.
        this.rotation = rotationInDegree
        this.alpha = alpha
    }
}
