/*
 * Supplies the SharedPreferences that SharedPreferenceProperty reads and writes.
 */
package app.extras

import android.content.SharedPreferences

interface PreferencesProvider {
    val preferences: SharedPreferences
}
