/*
 * True only when the event equals TransitionObservable.TransitionEvent.END; every other transition
 * event is rejected.
 */
package com.garviria.renrenex.view.picker

import qa.TransitionObservable

internal object IsTransitionEndStatePredicate : (TransitionObservable.TransitionEvent) -> Boolean {

	override fun invoke(state: TransitionObservable.TransitionEvent): Boolean = state == TransitionObservable.TransitionEvent.END
}
