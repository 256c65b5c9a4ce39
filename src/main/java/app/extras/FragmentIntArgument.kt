/*
 * Fragment argument delegate that writes an Int with putInt under its key, reading through the
 * base getter.
 */
package app.extras

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentIntArgument(key: String, defaultValue: Int) :
    FragmentArgument<Int>(key, defaultValue) {


    override fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: Int
    ) {
        ensureArguments(thisRef).putInt(key, value)
    }
}
