/*
 * Once a left-handle snap animation ends, including after a cancel, tells the controller's
 * trimmerPositionMediator that the range changed; the start, repeat and cancel callbacks do
 * nothing.
 */
package com.garviria.renrenex.teldario.trimmer

import android.animation.Animator

internal class LeftBarAnimationListener(
    private val controller: TrimBarController
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
        // do nothing
    }

    override fun onAnimationEnd(animator: Animator) {
        controller.trimmerPositionMediator.notifyRangeChanged()
    }

    override fun onAnimationCancel(animator: Animator) {
        // do nothing
    }

    override fun onAnimationStart(animator: Animator) {
        // do nothing
    }
}
