package ui

import androidx.transition.Transition

/**
 * Registers a listener that calls onTransitionEnd only when the transition ends.
 */
inline fun Transition.doOnTransitionEnd(crossinline onTransitionEnd: (Transition) -> Unit) {
    addListener(object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            onTransitionEnd(transition)
        }
    })
}
