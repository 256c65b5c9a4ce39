/*
 * Bundle-backed Boolean property; both the delegate setter and direct callers write through
 * putBoolean under the key.
 */
package app.extras

import android.os.Bundle

class BundleBooleanProperty(key: String, defaultValue: Boolean) :
    BundleProperty<Boolean>(key, defaultValue) {
    override fun putValue(bundle: Bundle, value: Boolean) {
        putBoolean(bundle, value)
    }

    fun putBoolean(bundle: Bundle, value: Boolean) {
        bundle.putBoolean(key, value)
    }
}
