/*
 * Shorthand constructors for the Boolean, Parcelable and String bundle property delegates, with
 * null defaults for the last two.
 */
package app.extras

import android.os.Parcelable

fun bundleBoolean(key: String, defaultValue: Boolean) = BundleBooleanProperty(key, defaultValue)
fun <T : Parcelable?> bundleParcelable(key: String, parcelable: T? = null) = BundleParcelableProperty<T>(key, parcelable)
fun bundleString(key: String, string: String?=null) = BundleStringProperty(key, string)
