/*
 * Property delegate that keeps a nullable byte array as an intent extra under its key, read back
 * by the base getter.
 */
package app.extras

import android.app.Activity
import kotlin.reflect.KProperty

class ActivityByteArrayExtra(key: String, defaultValue: ByteArray?) :
    ActivityExtraDelegate<ByteArray?>(key, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: ByteArray?
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
