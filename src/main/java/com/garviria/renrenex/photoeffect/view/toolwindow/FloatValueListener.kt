/*
 * Wraps a float callback as a function object, and both invoking it and calling dispatchValue pass
 * the value on unchanged.
 */
package com.garviria.renrenex.photoeffect.view.toolwindow

internal class FloatValueListener(private val onValueChanged: (Float) -> Unit) : (Float) -> Unit {
    fun dispatchValue(value: Float) {
        onValueChanged(value)
    }

    override fun invoke(value: Float) {
        dispatchValue(value)
    }
}
