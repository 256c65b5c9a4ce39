/*
 * Open base class for transition listeners in which every callback is empty, so subclasses
 * override only the events they handle.
 */
package ui

import androidx.transition.Transition

open class TransitionListenerAdapter : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
