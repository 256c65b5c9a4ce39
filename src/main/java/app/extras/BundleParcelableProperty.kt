/*
 * Bundle-backed property that writes a nullable Parcelable under its key through putParcelable.
 */
package app.extras

import android.os.Bundle
import android.os.Parcelable

class BundleParcelableProperty<T : Parcelable?>(key: String, defaultValue: T?) :
    BundleProperty<T?>(key, defaultValue) {
    override fun putValue(bundle: Bundle, value: T?) {
        bundle.putParcelable(key, value)
    }
}
