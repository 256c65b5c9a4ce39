/*
 * Delegates properties of a BundleProvider to its bundle under a fixed key; subclasses supply the
 * typed put, and reads and writes lock on that bundle.
 */
package app.extras

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

sealed class BundleProperty<T>(
    protected val key: String,
    private val defaultValue: T
) :
    ReadWriteProperty<BundleProvider, T> {

    @Suppress("UNCHECKED_CAST")
    final override fun getValue(thisRef: BundleProvider, property: KProperty<*>): T {
        synchronized(thisRef.bundle) {
            // An absent key and a stored null both yield the default value.
            return thisRef.bundle[key] as T ?: defaultValue
        }
    }

    final override fun setValue(thisRef: BundleProvider, property: KProperty<*>, value: T) {
        synchronized(thisRef.bundle) {
            putValue(thisRef.bundle, value)
        }
    }

    abstract fun putValue(bundle: Bundle, value: T)
}
