/*
 * Animator listener whose callbacks are all no-ops by default, so implementers override only the
 * events they need.
 */
package ui

import android.animation.Animator

interface OnAnimatorEventListener : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
