/*
 * True only for KeyboardState.CLOSED; every other keyboard state gives false.
 */
package com.garviria.renrenex.view.picker

import com.garviria.util.keyboard.KeyboardState

internal object IsKeyboardClosedPredicate : (KeyboardState) -> Boolean {

	override fun invoke(state: KeyboardState): Boolean = state == KeyboardState.CLOSED
}
