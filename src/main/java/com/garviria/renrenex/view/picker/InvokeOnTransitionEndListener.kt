package com.garviria.renrenex.view.picker

import androidx.transition.n

/**
 * Ignores which transition ended and runs the callback on every end.
 */
internal class InvokeOnTransitionEndListener(
		val callback: () -> Unit,
) : (n) -> Unit {

	override fun invoke(transition: n) {
		callback()
	}
}
