package app.click

import android.animation.AnimatorListenerAdapter

/**
 * An Animator listener for callers that act only when an animation ends: they override
 * onAnimationEnd; the other callbacks do nothing.
 */
open class AnimatorEndListener : AnimatorListenerAdapter()
