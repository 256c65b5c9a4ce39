/*
 * Base for fragment property delegates kept in the arguments bundle; subclasses write through
 * ensureArguments.
 */
package app.extras

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class FragmentArgument<T>(protected val key: String, protected val defaultValue: T) :
    ReadWriteProperty<Fragment, T> {

    protected fun ensureArguments(fragment: Fragment) : Bundle {
        // Creates and attaches an empty Bundle when the fragment has none, so the following write
        // persists.
        return fragment.arguments ?: Bundle().also { fragment.arguments = it }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        if (thisRef.arguments?.keySet()?.contains(key) ?: false) {
            thisRef.arguments?.get(key) as T
        } else defaultValue
}
