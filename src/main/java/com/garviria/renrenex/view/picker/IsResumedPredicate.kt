package com.garviria.renrenex.view.picker

import androidx.lifecycle.Lifecycle

/**
 * Predicate that checks whether the system lifecycle is at least resumed.
 */
internal class IsResumedPredicate(val menuAction: EditorPickerViewController) : (Int) -> Boolean {

	/**
	 * The emitted value is ignored; only the current lifecycle state decides the result.
	 */
	override fun invoke(value: Int): Boolean = menuAction.systemLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
