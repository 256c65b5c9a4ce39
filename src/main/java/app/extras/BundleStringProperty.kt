/*
 * Bundle-backed property that writes a nullable String under its key through putString.
 */
package app.extras

import android.os.Bundle

class BundleStringProperty(key: String, defaultValue: String?) :
    BundleProperty<String?>(key, defaultValue) {
    override fun putValue(bundle: Bundle, value: String?) {
        bundle.putString(key, value)
    }
}
