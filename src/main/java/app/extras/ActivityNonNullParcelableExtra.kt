/*
 * Property delegate that keeps a non-null Parcelable as an intent extra under the given key,
 * returning the default when the extra is absent.
 */
package app.extras

import android.app.Activity
import android.os.Parcelable
import kotlin.reflect.KProperty

class ActivityNonNullParcelableExtra<T : Parcelable>(parcelableExtra: String, defaultValue: T) :
    ActivityExtraDelegate<T>(parcelableExtra, defaultValue) {
    override fun setValue(
        thisRef: Activity,
        property: KProperty<*>,
        value: T
    ) {
        ensureIntent(thisRef).putExtra(key, value)
    }
}
