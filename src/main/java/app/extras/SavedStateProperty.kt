/*
 * Exposes one SavedStateHandle entry as a nullable ViewModel property; the ViewModel passed in is
 * not used, and an absent key reads as null.
 */
package app.extras

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateProperty<T>(private val handle: SavedStateHandle, private val key: String) : ReadWriteProperty<ViewModel, T?> {
    override fun getValue(thisRef: ViewModel, property: KProperty<*>): T? = handle[key]
    override fun setValue(thisRef: ViewModel, property: KProperty<*>, value: T?) {
        handle.set(key, value)
    }
}
