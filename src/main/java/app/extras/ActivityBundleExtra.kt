/*
 * Property delegate that keeps a nullable Bundle as an intent extra under its key, with a null
 * default.
 */
package app.extras

import android.app.Activity
import android.os.Bundle
import kotlin.reflect.KProperty

class ActivityBundleExtra(key: String, defaultValue: Bundle? = null) :
    ActivityExtraDelegate<Bundle?>(key, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: Bundle?
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
