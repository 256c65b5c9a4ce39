/*
 * Stores an enum argument as its constant name and reads it back by matching that name among the
 * class's constants.
 */
package app.extras

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentEnumArgument<T : Enum<T>>(key: String, defaultValue: T, private val enumClass: Class<T>) :
    NonNullFragmentArgument<T>(key, defaultValue) {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return thisRef.arguments?.getString(key)?.let {
            // Example: for enum {A, B}, a stored "B" gives B; an unknown name or a missing entry
            // gives the default.
            enumClass.enumConstants?.find { entry -> entry.name == it }
        } ?: defaultValue
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        ensureArguments(thisRef).putString(key, value.name)
    }
}
