package com.garviria.renrenex.util

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/**
 * The locale the app sends to its servers: the language the user picked for this app, else the
 * system's. refresh() reads it again; until the first refresh the system default is used.
 */
class LocaleProvider {

    class DebugPair(val name: String, val value: String)

    companion object Default {

        @Volatile
        private var current: Locale? = null

        /**
         * The per-app language set in the system settings, or null when the app follows the system.
         */
        @JvmStatic
        fun getAppLocale(): Locale? = AppCompatDelegate.getApplicationLocales()[0]

        @JvmStatic
        fun refresh() {
            current = getAppLocale() ?: Locale.getDefault()
        }

        @JvmStatic
        fun getCurrentLocale(): Locale = current ?: Locale.getDefault()

        /**
         * The country code of the current locale, as the content endpoints take it.
         */
        @JvmStatic
        fun getLocale(): String = getCurrentLocale().country

        @JvmStatic
        fun currentLocale(): String = getLocale()

        @JvmStatic
        fun getLanguage(): String = getCurrentLocale().language

        @JvmStatic
        fun debugPairs(): List<DebugPair> = listOf(
            DebugPair("locale", getCurrentLocale().toLanguageTag()),
            DebugPair("app_locale", getAppLocale()?.toLanguageTag() ?: "none"),
            DebugPair("system_locale", Locale.getDefault().toLanguageTag()),
        )
    }
}
