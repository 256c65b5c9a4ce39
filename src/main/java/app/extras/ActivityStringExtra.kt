/*
 * Property delegate that keeps a nullable String as an intent extra under its key, with a null
 * default.
 */
package app.extras

import android.app.Activity
import kotlin.reflect.KProperty

class ActivityStringExtra(key: String, defaultValue : String? =null) : ActivityExtraDelegate<String?>(key, defaultValue) {

    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: String?
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
