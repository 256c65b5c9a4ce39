/*
 * Property delegate that keeps an Int as an intent extra under its key, read back by the base
 * getter.
 */
package app.extras

import android.app.Activity
import kotlin.reflect.KProperty

class ActivityIntExtra(key: String, defaultValue : Int) :
    ActivityExtraDelegate<Int>(key, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: Int
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
