package ui

import androidx.transition.Transition

/**
 * No-op callbacks so subclasses override only the ones they use.
 */
open class TransitionListenerAdapter : Transition.TransitionListener {
    override fun b(transition: Transition) {}
    override fun c(transition: Transition) {}
    override fun d(transition: Transition) {}
    override fun e(transition: Transition) {}
    override fun f(transition: Transition) {}
}
