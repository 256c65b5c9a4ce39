/*
 * Turns a ScrapAnimation into a running ValueAnimator whose frames are reported to a
 * ScrapAnimationListener. play picks a strategy by animation type, and most types become a list of
 * positions interpolated through AnimationBuilder. Layer animations play their own matrix and
 * progress on an endless loop. A single animator field is shared, and play cancels the current one
 * before starting the next. The animator's start, end and cancel callbacks keep isRunning and the
 * listener's onStart/onComplete in step.
 */
package com.garviria.renrenex.collageview

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.view.animation.DecelerateInterpolator
import animation.ScrapAnimation
import animation.InstantAnimation
import animation.LayerAnimation
import animation.ScrapFadeInAnimation
import animation.ScrapMoveToAnimation
import animation.ScrapRemoveAnimation
import animation.ScrapTemporaryResizeAnimation
import animation.ScrapTransformAnimation
import app.animation3.AnimationBuilder
import app.animation3.AnimationBuilder.AnimatedProperty
import com.garviria.common.CBPositioning
import com.garviria.common.MediaTime
import com.garviria.common.toRadians
import com.garviria.renrenex.animation.evaluator.Evaluator

class ScrapAnimator(private val animationListener: ScrapAnimationListener) {

    /**
     * Holds the most recent animator; it is replaced on each play except for InstantAnimation.
     */
    private var animator: ValueAnimator? = null

    /** True if playing an animation; false otherwise. */
    var isRunning: Boolean = false

    fun cancel() {
        isRunning = false
        // Cancelling an animator that is not started fires no end callback. In that case,
        // including when there is no animator at all, onComplete is called here directly so the
        // listener still hears completion.
        val wasStarted = animator?.isStarted == true
        animator?.cancel()
        if (!wasStarted) animationListener.onComplete()
    }

    fun play(animation: ScrapAnimation) {
        val duration = animation.duration
        // Cancelling the previous animator fires its end callback, so the listener gets
        // onComplete before the new animation starts.
        animator?.cancel()

        when (animation) {
            is LayerAnimation -> startRepeatingAnimation(animation)

            is ScrapFadeInAnimation -> animateTo(duration, animation.position)

            is ScrapRemoveAnimation -> animateSpin(
                duration,
                animation.fromPosition,
                animation.toPosition
            )

            is ScrapMoveToAnimation -> animateAlongPositions(
                duration,
                animation.fromPosition,
                animation.toPosition
            )

            is ScrapTransformAnimation -> {
                // A transform animation moves from the current position to that position with the
                // transform applied. If moveBack is set, it then returns, splitting the duration
                // into two halves.
                val fromPosition = animation.fromPosition

                val toPosition = fromPosition.transform(animation.transform)

                if (animation.moveBack) {
                    animateAlongPositions(
                        duration,
                        fromPosition,
                        toPosition,
                        fromPosition
                    )
                } else {
                    animateAlongPositions(
                        duration,
                        fromPosition,
                        toPosition
                    )
                }
            }

            is ScrapTemporaryResizeAnimation -> animateBounce(duration, animation)

            // No animator is started here, so the listener gets neither onStart nor onComplete for
            // this type.
            InstantAnimation -> {
                // Instant animation has no movement
            }
        }
    }

    private fun startAnimation(animation: Evaluator) {
        // The animator runs linearly from 0 to the duration in milliseconds over that same
        // duration. Its value is therefore the elapsed time in milliseconds, which is fed to the
        // evaluator.
        animator = ValueAnimator.ofInt(0, animation.duration.timeInMilli.toInt()).apply {
            // One Matrix is reused for every frame, so a listener must copy it if it needs the
            // value after onFrame returns.
            val matrix = Matrix()

            addUpdateListener {
                val millis = MediaTime.MilliSecond(it.animatedValue as Int)
                val alpha = animation.alphaAt(millis)

                // The matrix is rebuilt each frame as scale, then rotation, then translation.
                // Because of this order, scaling and rotating happen about the origin before the
                // scrap is moved into place.
                matrix.reset()
                animation.scaleAt(millis).let { matrix.postScale(it, it) }
                animation.rotationAt(millis).let { matrix.postRotate(it) }
                animation.translationXAt(millis).let { tx ->
                    animation.translationYAt(millis).let { ty -> matrix.postTranslate(tx, ty) }
                }

                animationListener.onFrame(matrix, alpha)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    animationListener.onStart()
                    this@ScrapAnimator.isRunning = true
                }

                override fun onAnimationEnd(animator: Animator) {
                    animationListener.onComplete()
                    this@ScrapAnimator.isRunning = false
                }

                // Android calls onAnimationEnd after onAnimationCancel, so onComplete still
                // reaches the listener when an animation is cancelled.
                override fun onAnimationCancel(animator: Animator) {
                    this@ScrapAnimator.isRunning = false
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })

            duration = animation.duration.timeInMilli
            // A null interpolator makes ValueAnimator linear. Any easing comes only from the
            // interpolators configured in the evaluator.
            interpolator = null

            start()
        }
    }

    private fun startRepeatingAnimation(animation: LayerAnimation) {
        // Counts finished cycles so that time keeps growing across the endless repeats.
        var order = 0

        // The value goes from 0 to 1000 over 1,000,000 ms, so one unit equals one second. After
        // two repeats, a value of 12.5 gives 2012.5 seconds.
        animator = ValueAnimator.ofFloat(0f, 1000f).apply {
            // With infinite repeats, the end callback, and therefore onComplete, arrives only
            // through cancel.
            repeatCount = ValueAnimator.INFINITE

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    animationListener.onStart()
                    this@ScrapAnimator.isRunning = true
                }

                override fun onAnimationEnd(animator: Animator) {
                    animationListener.onComplete()
                    this@ScrapAnimator.isRunning = false
                }

                override fun onAnimationCancel(animator: Animator) {
                    this@ScrapAnimator.isRunning = false
                }

                override fun onAnimationRepeat(animator: Animator) {
                    order++
                }
            })

            addUpdateListener {
                // Each completed cycle adds 1000 seconds to the elapsed time
                val elapsedSeconds = order * 1_000L + (it.animatedValue as Float)

                val millis = MediaTime.Second(elapsedSeconds)

                val matrix = animation.matrixAt(millis)
                // The layer's progress is passed in the alpha slot of onFrame.
                val progress = animation.progressAt(millis)

                animationListener.onFrame(matrix, progress)
            }

            // This is in milliseconds
            duration = 1_000_000L
            interpolator = null

            start()
        }
    }

    private fun animateBounce(
        durationMillis: Long,
        animation: ScrapTemporaryResizeAnimation
    ) {
        val fromPosition = animation.fromPosition

        // The scrap grows or shrinks to resizeScale and returns to its starting state, with each
        // leg taking half the duration.
        val bouncePosition = fromPosition.copy(scale = animation.resizeScale)

        animateAlongPositions(
            durationMillis,
            fromPosition,
            bouncePosition,
            fromPosition
        )
    }

    private fun animateSpin(
        durationMillis: Long,
        fromPosition: CBPositioning,
        toPosition: CBPositioning
    ) {
        // The target rotation is 900 degrees, two and a half turns, and the scale is near zero, so
        // the scrap spins while shrinking out of sight.
        animateAlongPositions(
            durationMillis,
            fromPosition,
            toPosition.copy(rotateInRadians = 900.0f.toRadians(), scale = 0.00001f)
        )
    }

    private fun animateTo(
        duration: Long,
        position: CBPositioning
    ) {
        // Only alpha gets a sample, going from 0 to 1 at the end. Rotation, scale and translation
        // keep the initial values taken from position.
        startAnimation(
            AnimationBuilder().buildWith {
                setInitialState(
                    initialAlpha = 0f,
                    initialRotation = position.rotateInDegree,
                    initialScale = position.scale,
                    initialTranslationX = position.point.x,
                    initialTranslationY = position.point.y
                )

                addAlphaSample(
                    time = MediaTime.MilliSecond(duration),
                    value = 1f
                )

                val decelerateInterpolator = DecelerateInterpolator()
                configureProperties(AnimatedProperty.all) {
                    setInterpolator(decelerateInterpolator)
                }
            }
        )
    }

    private fun animateAlongPositions(
        durationMillis: Long,
        vararg positions: CBPositioning
    ) {
        // At least two positions are needed because the first is only the starting state; with
        // fewer, no segment exists and the division below would be by zero.
        require(positions.size > 1) {
            "provide at least two positions"
        }

        val firstPosition = positions.first()

        startAnimation(
            AnimationBuilder().buildWith {
                // Alpha is set to 1 and never sampled, so these movements stay fully opaque.
                setInitialState(
                    initialAlpha = 1f,
                    initialRotation = firstPosition.rotateInDegree,
                    initialScale = firstPosition.scale,
                    initialTranslationX = firstPosition.point.x,
                    initialTranslationY = firstPosition.point.y
                )

                // The duration is split evenly between consecutive positions. For 900 ms and three
                // positions, each part is 450 ms, with samples at 450 and 900 ms.
                val partDuration =
                    MediaTime.MilliSecond(durationMillis) / (positions.size - 1)

                positions.forEachIndexed { index, position ->
                    // We skip the first position as we have initialized the properties above.
                    if (index > 0) {
                        val time = partDuration * index

                        addRotationSample(time, position.rotateInDegree)
                        addScaleSample(time, position.scale)
                        addTranslationXSample(time, position.point.x)
                        addTranslationYSample(time, position.point.y)
                    }
                }

                // Every property gets a decelerating curve because the underlying ValueAnimator is
                // linear.
                val decelerateInterpolator = DecelerateInterpolator()
                configureProperties(AnimatedProperty.all) {
                    setInterpolator(decelerateInterpolator)
                }
            }
        )
    }

}
