/*
 * Binds a SharedPreferences singleton and an AdderMenuPrefs factory, so every new AdderMenuPrefs
 * wraps that one preferences object.
 */
package com.garviria.renrenex.di

import org.koin.core.module.Module
import android.content.SharedPreferences
import com.garviria.util.config.AdderMenuPrefs

val SharedPreferencesDefinition: Module.() -> Unit = {
    single(definition = SharedPreferencesFactory)
    factory(definition = ConfigStoreFactory())
}
