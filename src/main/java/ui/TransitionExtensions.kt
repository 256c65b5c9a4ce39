package ui

import androidx.transition.Transition

/**
 * Registers a listener that calls onTransitionEnd only from callback e.
 */
inline fun Transition.doOnTransitionEnd(crossinline onTransitionEnd: (Transition) -> Unit) {
    a(object : TransitionListenerAdapter() {
        override fun e(transition: Transition) {
            onTransitionEnd(transition)
        }
    })
}
