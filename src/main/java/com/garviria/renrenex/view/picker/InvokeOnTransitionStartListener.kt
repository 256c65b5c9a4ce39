/*
 * Wraps a no-argument callback as a Transition listener; the transition passed in is unused.
 */
package com.garviria.renrenex.view.picker

import androidx.transition.Transition

internal class InvokeOnTransitionStartListener(
		val callback: () -> Unit,
) : (Transition) -> Unit {

	override fun invoke(transition: Transition) {
		callback()
	}
}
