package com.garviria.renrenex.di

import android.content.SharedPreferences
import com.garviria.util.config.ConfigPrefs

/**
 * Registered as a singleton in SharedPreferencesDefinition, so these preferences are built once.
 */
val SharedPreferencesFactory: cp.a_2.(zo.a_2) -> SharedPreferences = {
    ConfigPrefs.preferencesOf(io.b_2.b(this))
}
