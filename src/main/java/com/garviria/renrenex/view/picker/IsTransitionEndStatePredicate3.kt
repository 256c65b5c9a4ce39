/*
 * Returns true just for TransitionObservable.TransitionEvent.END; any other transition event
 * yields false.
 */
package com.garviria.renrenex.view.picker

import qa.TransitionObservable

internal object IsTransitionEndStatePredicate3 : (TransitionObservable.TransitionEvent) -> Boolean {

	override fun invoke(state: TransitionObservable.TransitionEvent): Boolean = state == TransitionObservable.TransitionEvent.END
}
