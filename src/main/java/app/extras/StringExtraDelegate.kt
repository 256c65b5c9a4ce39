/*
 * Stores a String property as an extra on the activity's intent under the delegate's key.
 */
package app.extras

import android.app.Activity
import kotlin.reflect.KProperty

class StringExtraDelegate(key: String, default: String) :
    ActivityExtraDelegate<String>(key, default) {

    override fun setValue(thisRef: Activity, property: KProperty<*>, value: String) {
        ensureIntent(thisRef).putExtra(key, value)
    }

}
