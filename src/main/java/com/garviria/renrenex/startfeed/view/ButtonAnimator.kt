package com.garviria.renrenex.startfeed.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/**
 * The repeating button animation of the home feed buttons: one cycle of the set duration, repeated
 * until cancelled. The listener hears when a running cycle is stopped.
 */
class ButtonAnimator {

    interface AnimationListener {
        fun onDetach()
    }

    private var duration: Long = 0
    private var listener: AnimationListener? = null
    private var animator: ValueAnimator? = null

    fun setDuration(duration: Long): ButtonAnimator {
        this.duration = duration
        return this
    }

    fun setListener(listener: AnimationListener?): ButtonAnimator {
        this.listener = listener
        return this
    }

    /**
     * Restarts from the beginning when already running.
     */
    fun start() {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = duration
            it.repeatCount = ValueAnimator.INFINITE
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    listener?.onDetach()
                }
            })
            it.start()
        }
    }

    fun cancel() {
        animator?.cancel()
        animator = null
    }
}
