/*
 * Fragment argument delegate that writes a Long with putLong under its key, reading through the
 * base getter.
 */
package app.extras

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentLongArgument(key: String, defaultValue: Long) :
    FragmentArgument<Long>(key, defaultValue) {
    override fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: Long
    ) {
        ensureArguments(thisRef).putLong(key, value)
    }
}
