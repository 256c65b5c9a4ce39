package com.garviria.widget.util

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegation object that invalidate and/or request relayout for a view that use this as delegate for properties change.
 *
 * @param [shouldRequestLayout] whether to request for relayout. default to false.
 */
class InvalidatingProperty<T>(initValue: T, private val shouldRequestLayout: Boolean = false) : ReadWriteProperty<View, T> {

    private var value: T = initValue

    override fun getValue(thisRef: View, property: KProperty<*>): T = value

    override fun setValue(thisRef: View, property: KProperty<*>, newValue: T) {
        // Equal values (by equals) skip the write, so repeated sets cause no redraw.
        if (newValue == value) return
        value = newValue
        thisRef.invalidate()
        // Layout is requested only for delegates built for properties that affect size.
        if(shouldRequestLayout) thisRef.requestLayout()
    }
}
