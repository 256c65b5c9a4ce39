/*
 * Delegates a property to SharedPreferences, choosing the typed getter by the default value's
 * runtime type and the typed putter by the written value's type. The first read loads from
 * preferences and caches the result. Later reads return the cache without consulting preferences,
 * and each write updates the cache before applying the edit asynchronously.
 */
package app.extras

import android.annotation.SuppressLint
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty

class SharedPreferenceProperty<T : PreferencesProvider, R : Any>(
    private val key: String,
    private val defaultValue: R
) : ReadWriteProperty<T, R> {

    /**
     * Stays null until the first read or write; shared by every thisRef that uses this delegate
     * instance.
     */
    private var cachedValue: R? = null

    override fun getValue(thisRef: T, property: KProperty<*>): R {
        val preferences = thisRef.preferences
        // Example: a default of 0 selects getInt, returning the stored int, or 0 when the key is
        // absent.
        cachedValue = cachedValue ?: when (defaultValue) {
            is String -> preferences.getString(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Float -> preferences.getFloat(key, defaultValue)
            is Long -> preferences.getLong(key, defaultValue)
            else -> throw IllegalArgumentException("illegal type : ${defaultValue::class.java.name}")
        } as R
        return cachedValue as R
    }

    @SuppressLint("CommitPrefEdits")
    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        cachedValue = value
        val preferences = thisRef.preferences
        (when (value) {
            is String -> preferences.edit().putString(key, value)
            is Int -> preferences.edit().putInt(key, value)
            is Boolean -> preferences.edit().putBoolean(key, value)
            is Float -> preferences.edit().putFloat(key, value)
            is Long -> preferences.edit().putLong(key, value)
            else -> throw IllegalArgumentException("illegal type : ${defaultValue.javaClass.name}")
        }).apply()
    }
}
