/*
 * Accepts a transition event only when it equals TransitionObservable.TransitionEvent.END and
 * rejects all others.
 */
package com.garviria.renrenex.view.picker

import qa.TransitionObservable

internal object IsTransitionEndStatePredicate2 : (TransitionObservable.TransitionEvent) -> Boolean {

	override fun invoke(state: TransitionObservable.TransitionEvent): Boolean = state == TransitionObservable.TransitionEvent.END
}
