/*
 * Wraps a Kotlin lambda as a LiveData Observer whose equality and hash come from the wrapped
 * function, so separate wrappers of one lambda count as the same observer.
 */
package com.garviria.renrenex.content.store.domain.search.individualsticker

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
	FunctionAdapter {
	override fun onChanged(value: T) = function(value)
	override fun getFunctionDelegate(): Function<*> = function

	/**
	 * Matches any Observer that is also a FunctionAdapter holding an equal delegate, which keeps
	 * equals consistent with hashCode.
	 */
	override fun equals(other: Any?): Boolean =
		other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
	override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
