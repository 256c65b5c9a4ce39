/*
 * Stores a nullable string list as an extra on the activity's intent under the delegate's key.
 */
package app.extras

import android.app.Activity
import app.util.toArrayList
import kotlin.reflect.KProperty

class StringListExtraDelegate(key: String, defaultValue: List<String>?)
    : ActivityExtraDelegate<List<String>?>(key, defaultValue) {

    override fun setValue(thisRef: Activity, property: KProperty<*>, value: List<String>?) {
        // putStringArrayListExtra takes an ArrayList, and a null list skips the conversion.
        ensureIntent(thisRef).putStringArrayListExtra(key, value?.toArrayList())
    }
}
