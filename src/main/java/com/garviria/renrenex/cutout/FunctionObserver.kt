/*
 * Adapts a Kotlin function into a lifecycle Observer that passes each value straight to it, and
 * exposes that function through FunctionAdapter so equality and hashing follow the wrapped
 * function, not the wrapper.
 */
package com.garviria.renrenex.cutout

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver<R>(
    private val function: (R?) -> Unit
) : Observer<R?>, FunctionAdapter {

    override fun onChanged(value: R?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false

        // Any Observer that is also a FunctionAdapter matches when it delegates to an equal
        // function, so two wrappers around the same lambda compare equal.
        return functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
