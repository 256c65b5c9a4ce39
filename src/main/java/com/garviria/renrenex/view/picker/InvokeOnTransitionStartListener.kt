package com.garviria.renrenex.view.picker

import androidx.transition.n

/**
 * Ignores which transition started and runs the callback on every start.
 */
internal class InvokeOnTransitionStartListener(
		val callback: () -> Unit,
) : (n) -> Unit {

	override fun invoke(transition: n) {
		callback()
	}
}
