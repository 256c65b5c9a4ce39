/*
 * Fragment argument delegate that writes a non-null String with putString, falling back to the
 * default when absent.
 */
package app.extras

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentStringArgument(key: String, defaultValue: String) :
    NonNullFragmentArgument<String>(key, defaultValue) {

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: String) {
        ensureArguments(thisRef).putString(key, value)
    }
}
