/*
 * Adapts a `(T) -> Unit` lambda to the Observer interface, with equality and hashing taken from
 * the lambda so two wrappers of one function compare equal.
 */
package com.garviria.renrenex.content.store.domain.search.template

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>,
	FunctionAdapter {
	override fun onChanged(value: T) = function(value)
	override fun getFunctionDelegate(): Function<*> = function

	/**
	 * The delegate decides equality, so a new wrapper around the same lambda matches an existing
	 * one.
	 */
	override fun equals(other: Any?): Boolean =
		other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
	override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
