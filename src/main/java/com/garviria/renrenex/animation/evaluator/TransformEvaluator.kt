/*
 * Keeps one keyframe track per transform channel and answers each query by sampling that channel's
 * track at the caller's time. The tracks are public, so callers add keyframes to them directly.
 * setValues instead writes one sample per track at MediaTime.ZERO.
 */
package com.garviria.renrenex.animation.evaluator

import app.interpolator.DeferredKeyframeTrack
import app.interpolator.Track
import com.garviria.common.MediaTime

/**
 * This class represent some common transform.
 */
class TransformEvaluator(
    initialAlpha: Float = 1f,
    initialRotation: Float = 0f,
    initialScale: Float = 1f,
    initialTranslationX: Float = 0f,
    initialTranslationY: Float = 0f
) :
    Evaluator {
    /**
     * Each track starts from its constructor value, for example alpha 1 and rotation 0 by default.
     */
    val alpha: Track = DeferredKeyframeTrack(initialAlpha)
    val rotation: Track = DeferredKeyframeTrack(initialRotation)
    val scale: Track = DeferredKeyframeTrack(initialScale)
    val translationX: Track = DeferredKeyframeTrack(initialTranslationX)
    val translationY: Track = DeferredKeyframeTrack(initialTranslationY)

    override fun alphaAt(time: MediaTime): Float = alpha.getValue(time)

    /**
     * The longest track sets the duration, so a channel with a late keyframe lengthens the whole
     * transform even after the other channels have ended.
     */
    override val duration: MediaTime
        get() = listOf(alpha, rotation, scale, translationX, translationY).maxOf {
            it.getDuration()
        }

    override fun scaleAt(time: MediaTime): Float = scale.getValue(time)

    override fun translationYAt(time: MediaTime): Float = translationY.getValue(time)

    override fun translationXAt(time: MediaTime): Float = translationX.getValue(time)

    override fun setValues(
        scale: Float,
        translationX: Float,
        translationY: Float,
        rotationInDegree: Float,
        alpha: Float
    ) {
        // The rotationInDegree argument goes to the rotation track, which rotationAt reads.
        this.alpha.putSample(
            MediaTime.ZERO,
            alpha,
            true
        )
        this.rotation.putSample(
            MediaTime.ZERO,
            rotationInDegree,
            true
        )
        this.scale
            .putSample(MediaTime.ZERO, scale, true)
        this.translationX.putSample(
            MediaTime.ZERO,
            translationX,
            true
        )
        this.translationY.putSample(
            MediaTime.ZERO,
            translationY,
            true
        )
    }

    override fun rotationAt(time: MediaTime): Float = this.rotation.getValue(time)
}
