/*
 * Consumer that accepts a keyboard state and does nothing with it.
 */
package com.garviria.renrenex.view.picker

import com.garviria.util.keyboard.KeyboardState

internal object KeyboardStateIgnorer : (KeyboardState) -> Unit {

	override fun invoke(state: KeyboardState) {
	}
}
