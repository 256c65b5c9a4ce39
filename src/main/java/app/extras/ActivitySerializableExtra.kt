/*
 * Property delegate that keeps a nullable Serializable as an intent extra under its key, returning
 * the default when the extra is absent.
 */
package app.extras

import android.app.Activity
import java.io.Serializable
import kotlin.reflect.KProperty

class ActivitySerializableExtra<T : Serializable>(key: String, defaultValue: T?) :
    ActivityExtraDelegate<T?>(key, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: T?
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
