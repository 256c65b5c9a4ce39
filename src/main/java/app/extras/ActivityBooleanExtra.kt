/*
 * Property delegate that keeps a Boolean as an intent extra under its key, read back by the base
 * getter.
 */
package app.extras

import android.app.Activity
import kotlin.reflect.KProperty

class ActivityBooleanExtra(key: String, defaultValue: Boolean) :
    ActivityExtraDelegate<Boolean>(key, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: Boolean
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
