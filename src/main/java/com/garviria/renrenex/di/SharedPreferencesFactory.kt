/*
 * Koin definition that gets SharedPreferences from ConfigPrefs using the Android context, so Koin
 * must have been started with androidContext.
 */
package com.garviria.renrenex.di

import org.koin.core.definition.Definition
import org.koin.android.ext.koin.androidContext
import android.content.SharedPreferences
import com.garviria.util.config.ConfigPrefs

val SharedPreferencesFactory: Definition<SharedPreferences> = {
    ConfigPrefs.preferencesOf(androidContext())
}
