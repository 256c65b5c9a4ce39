/*
 * Property delegate that keeps a Long as an intent extra under its key, read back by the base
 * getter.
 */
package app.extras

import android.app.Activity
import kotlin.reflect.KProperty

class ActivityLongExtra(key: String, defaultValue: Long) :
    ActivityExtraDelegate<Long>(key, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: Long
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
