/*
 * Fragment argument delegate that writes a Boolean with putBoolean under its key, reading through
 * the base getter.
 */
package app.extras

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class FragmentBooleanArgument(key: String, defaultValue: Boolean) :
    FragmentArgument<Boolean>(key, defaultValue) {

    override fun setValue(
        thisRef: Fragment,
        property: KProperty<*>,
        value: Boolean
    ) {
        ensureArguments(thisRef).putBoolean(key, value)
    }
}
