/*
 * Adapts a no-argument callback to a Transition listener, ignoring the transition argument.
 */
package com.garviria.renrenex.view.picker

import androidx.transition.Transition

internal class InvokeOnTransitionEndListener(
		val callback: () -> Unit,
) : (Transition) -> Unit {

	override fun invoke(transition: Transition) {
		callback()
	}
}
