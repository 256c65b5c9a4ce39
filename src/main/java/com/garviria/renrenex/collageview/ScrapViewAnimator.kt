/*
 * Plays scrap animations on one View: play cancels whatever is running, then picks, by the
 * ScrapAnimation subtype, a chained path of ViewPropertyAnimator steps, a shrink-and-spin removal,
 * a fade-in, or an endlessly repeating ValueAnimator driven by an Evaluator. The running animator
 * is kept in currentValueAnimator or currentViewAnimator so cancelAnimation can stop it. Listeners
 * set animating to true on start and back to false on cancel or end. Most of them also restore a
 * ViewStates snapshot taken before starting, so the view's transform returns to its earlier
 * values.
 */
package com.garviria.renrenex.collageview

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.MediaTime
import animation.ScrapAnimation
import animation.InstantAnimation
import animation.LayerAnimation
import animation.ScrapFadeInAnimation
import animation.ScrapMoveToAnimation
import animation.ScrapRemoveAnimation
import animation.ScrapTemporaryResizeAnimation
import animation.ScrapTransformAnimation
import com.garviria.renrenex.animation.evaluator.Evaluator
import ui.OnAnimatorEventListener

class ScrapViewAnimator(
        private val animatingView: View
) {

    /**
     * True from an animator's start until its cancel or end listener runs; in a path it stays true
     * across the chained steps.
     */
    var animating = false

    private val interpolator = DecelerateInterpolator()

    private var currentValueAnimator: Animator? = null
    private var currentViewAnimator: ViewPropertyAnimator? = null

    private fun animatePath(duration: Long, vararg positionings: CBPositioning) {
        cancelAnimation()

        val originalState = ViewStates.capture(animatingView)

        val size = positionings.size
        // Each positioning gets an equal share, e.g. 900 ms over three positionings gives 300 ms
        // per step, and three positionings make two steps.
        val durationEach = duration / size
        // The first positioning's scale is the reference that every step's scale change is divided
        // by.
        val scale = positionings[0].scale

        // Assuming the scale does not change
        // path => position relative to position animation start
        // scale => factor relative to animation starts
        fun createStep(beforePos: CBPositioning, afterPos: CBPositioning): () -> ViewPropertyAnimator {
            val path = afterPos.point - beforePos.point
            // scaleXBy adds to the view's current scale, so the change is made relative to the
            // start, e.g. scales 2 then 3 give (3 - 2) / 2 = 0.5.
            val scale = (afterPos.scale - beforePos.scale) / scale

            // Returned as a lambda so animate() is only configured when the step actually starts;
            // View.animate() hands back the same ViewPropertyAnimator each time, so configuring
            // every step up front would overwrite the earlier ones.
            return {
                animatingView.animate()
                        .xBy(path.x)
                        .yBy(path.y)
                        .scaleXBy(scale)
                        .scaleYBy(scale)
                        .setInterpolator(interpolator)
                        .setDuration(durationEach)
            }
        }

        val positioningsList = positionings.toList()

        // Pairs consecutive positionings, e.g. [a, b, c] becomes steps (a→b) and (b→c).
        val steps = positioningsList.subList(0, size - 1)
                .zip(positioningsList.subList(1, size))
                .map { createStep(it.first, it.second) }

        // Wraps a step so that, when it finishes normally, its end listener builds and starts the
        // following step.
        fun chainAnimators(
                following: () -> ViewPropertyAnimator,
                current: () -> ViewPropertyAnimator)
                : () -> ViewPropertyAnimator
        {
            return {
                current().setListener(object: OnAnimatorEventListener {
                    // An end callback also follows a cancel, so this flag stops a cancelled step
                    // from starting the next one.
                    var cancelled = false

                    override fun onAnimationStart(animator: Animator) {
                        animating = true
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        cancelled = true
                        originalState.applyTo(animatingView)
                        animating = false
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        if (!cancelled) {
                            following()
                                    .start()
                        }
                    }
                })
            }
        }

        // Each step starts the following one when it ends
        val animator = steps
                .foldRight({
                    // Terminal no-op animation whose end restores the snapshot, so after the last
                    // step the view's transform is back to its pre-path values.
                    animatingView.animate().setListener(object: OnAnimatorEventListener {
                        override fun onAnimationStart(animator: Animator) {
                            animating = true
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            originalState.applyTo(animatingView)
                            animating = false
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            originalState.applyTo(animatingView)
                            animating = false
                        }
                    })
                }) { step, following -> chainAnimators(following, step) }
                .invoke()

        animator.start()
        // This is the view's shared ViewPropertyAnimator, so cancelling it stops whichever step is
        // current.
        currentViewAnimator = animator
    }

    private fun animateShrinkSpin(duration: Long, afterPos: CBPositioning) {
        cancelAnimation()

        val origin = ViewStates.capture(animatingView)
        // The view's center in parent coordinates, using integer halves of width and height; the
        // shift moves that center onto afterPos.point.
        val topLeftPos = CBPointF(animatingView.x + animatingView.width/2, animatingView.y + animatingView.height/2)
        val shift = afterPos.point - topLeftPos

        val animator = animatingView.animate()
                .xBy(shift.x)
                .yBy(shift.y)
                .scaleX(1/10000f)
                .scaleY(1/10000f)
                .setInterpolator(interpolator)
                .rotation(900f)
                .setDuration(duration)
                .setListener(object: OnAnimatorEventListener {
                    override fun onAnimationStart(animator: Animator) {
                        animating = true
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        // Hidden first, then the transform is reset, so the view stays invisible
                        // but unscaled and unrotated for any later use.
                        animatingView.visibility = View.GONE
                        origin.applyTo(animatingView)
                        animating = false
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        animatingView.visibility = View.GONE
                        origin.applyTo(animatingView)
                        animating = false
                    }
                })

        animator.start()
        currentViewAnimator = animator
    }

    private fun fadeIn(duration: Long) {
        cancelAnimation()

        // Starting from fully transparent; the listeners force alpha to 1 whether the fade ends or
        // is cancelled.
        animatingView.alpha = 0f

        val animator = animatingView.animate()
                .setInterpolator(interpolator)
                .alpha(1f)
                .setDuration(duration)
                .setListener(object: OnAnimatorEventListener {
                    override fun onAnimationStart(animator: Animator) {
                        animating = true
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        animatingView.alpha = 1f
                        animating = false
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        animatingView.alpha = 1f
                        animating = false
                    }
                })

        animator.start()
        currentViewAnimator = animator
    }

    private fun animateFrames(animation: LayerAnimation) {
        val originalState = ViewStates.capture(animatingView)

        // Captured by both listeners and bumped on each repeat so updateFrame can compute total
        // elapsed time across cycles.
        var repeatCount = 0

        val animator = ValueAnimator.ofFloat(0f, 1000f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addListener(object: OnAnimatorEventListener {
            override fun onAnimationStart(animator: Animator) {
                animating = true
            }

            override fun onAnimationRepeat(animator: Animator) {
                repeatCount++
            }

            override fun onAnimationCancel(animator: Animator) {
                originalState.applyTo(animatingView)
                animating = false
            }

            override fun onAnimationEnd(animator: Animator) {
                originalState.applyTo(animatingView)
                animating = false
            }
        })

        val evaluator = animation.evaluator
        animator.addUpdateListener { updateFrame(repeatCount, evaluator, originalState, it) }
        // With a null (linear) interpolator, 0 to 1000 over 1,000,000 ms advances the value by one
        // unit per second, and the animation repeats without end until cancelled.
        animator.duration = 1000 * 1000
        animator.interpolator = null
        animator.start()

        currentValueAnimator = animator
    }

    private fun updateFrame(repeatCount: Int, evaluator: Evaluator, originalState: ViewStates, animator: ValueAnimator) {
        val progress = animator.animatedValue as Float
        // Elapsed seconds since start, e.g. progress 5 on the second cycle (repeatCount 1) gives
        // 1005.
        val time = MediaTime.Second(repeatCount * 1000L + progress)

        val scale = evaluator.scaleAt(time)
        val alpha = evaluator.alphaAt(time)
        // Scale and alpha come straight from the evaluator, while translation and rotation are
        // offsets added to the snapshot values.
        val tX = originalState.translationX + evaluator.translationXAt(time)
        val tY = originalState.translationY + evaluator.translationYAt(time)
        val rot = originalState.rotation + evaluator.rotationAt(time)

        animatingView.alpha = alpha
        animatingView.scaleX = scale
        animatingView.scaleY = scale
        animatingView.translationX = tX
        animatingView.translationY = tY
        animatingView.rotation = rot
    }

    /**
     * Cancelling fires the active listeners, which reset animating and, for most animations,
     * restore the view's captured state.
     */
    fun cancelAnimation() {
        currentValueAnimator?.cancel()
        currentValueAnimator = null

        currentViewAnimator?.cancel()
        currentViewAnimator = null
    }

    /**
     * Snapshot of the six transform properties the animations change; layout position and
     * visibility are not included.
     */
    data class ViewStates(
        val translationX: Float, val translationY: Float,
        val rotation: Float,
        val alpha: Float,
        val scaleX: Float, val scaleY: Float)
    {

        fun applyTo(view: View) {
            view.translationX = translationX
            view.translationY = translationY
            view.rotation = rotation
            view.alpha = alpha
            view.scaleX = scaleX
            view.scaleY = scaleY
        }

        companion object {
            fun capture(view: View): ViewStates {
                return ViewStates(view.translationX, view.translationY,
                        view.rotation,
                        view.alpha,
                        view.scaleX,
                        view.scaleY
                )
            }
        }
    }

    fun play(animation :ScrapAnimation) {
        // animateFrames does not cancel on its own, so this call is what stops a previous
        // animation before a layer animation starts.
        cancelAnimation()

        when (animation) {
            is ScrapFadeInAnimation -> {
                fadeIn(animation.duration)
            }

            is ScrapTransformAnimation -> {
                val from = animation.fromPosition
                val to = from.transform(animation.transform)

                if (animation.moveBack) {
                    // Goes there and back, so the duration is split into thirds with two steps
                    // actually animating.
                    animatePath(animation.duration, from, to, from)
                } else {
                    animatePath(animation.duration, from, to)
                }
            }

            is ScrapTemporaryResizeAnimation -> {
                val from = animation.fromPosition
                // Only the scale changes, and the path returns to the starting positioning.
                val to = from.copy(scale = animation.resizeScale)

                animatePath(animation.duration, from, to, from)
            }

            is ScrapMoveToAnimation -> {
                val from = animation.fromPosition
                val to = animation.toPosition

                animatePath(animation.duration, from, to)
            }

            is ScrapRemoveAnimation -> {
                animateShrinkSpin(animation.duration, animation.toPosition)
            }

            is LayerAnimation -> {
                animateFrames(animation)
            }

            // Nothing is played; the earlier cancel still stops any running animation.
            InstantAnimation -> {
            }
        }
    }

}
