/*
 * Reads and writes the app's settings in the default shared preferences and in private named files
 * (state cache, session). Many differently named accessors return the same default preferences
 * through getPreferences. Boolean helpers read and write single keys. The store badge flag can be
 * watched as an Observable. checkVersion both reads and overwrites the stored version, so its
 * result depends on the previous call.
 */
package com.garviria.util.config

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.garviria.util.TwoFingerGestureFactory.UpgradeState
import io.reactivex.Observable

/**
 * The app's settings: the default shared preferences, plus named preference files.
 */
@Suppress("DEPRECATION")
object ConfigPrefs {

    /**
     * The badge keys are read with a default of true, so a badge shows until false is written for
     * its key.
     */
    private const val PREF_TEMPLATE_BADGE_SHOWN = "pref_template_badge_shown"
    private const val PREF_LAYOUT_PICKER_BADGE = "pref_should_show_layout_picker_badge"
    private const val PREF_STORE_BADGE = "pref_store_badge"
    private const val PREF_WATERMARK_UNLOCK = "pref_watermark_unlock"
    /**
     * Both version keys are written by checkVersion, but only the code is read back and compared.
     */
    private const val PREF_VERSION_CODE = "pref_key_version_code"
    private const val PREF_VERSION_NAME = "pref_key_version_name"
    /**
     * File names passed to getSharedPref: one for cached state, one emptied by clearSession and
     * opened by loadSession.
     */
    private const val STATE_CACHE_NAME = "state_cache"
    private const val SESSION_NAME = "session"

    @JvmStatic
    fun getPreferences(context: Context?): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * This and each later one-argument accessor return the same default preferences as
     * getPreferences.
     */
    @JvmStatic
    @Deprecated("Use getPreferences", ReplaceWith("getPreferences(context)"))
    fun prefs(context: Context?): SharedPreferences = getPreferences(context)

    @JvmStatic
    fun get(context: Context?): SharedPreferences = getPreferences(context)

    @JvmStatic
    fun getSharedPreferences(context: Context?): SharedPreferences = getPreferences(context)

    @JvmStatic
    fun sharedPrefs(context: Context?): SharedPreferences = getPreferences(context)

    @JvmStatic
    fun getInstance(context: Context?): SharedPreferences = getPreferences(context)

    @JvmStatic
    fun getPrefs(context: Context?): SharedPreferences = getPreferences(context)

    @JvmStatic
    fun preferencesOf(context: Context?): SharedPreferences = getPreferences(context)

    /**
     * A private preferences file of the given name.
     */
    @JvmStatic
    fun getSharedPref(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Unlike get(context), the name picks a private file rather than the default preferences.
     */
    @JvmStatic
    fun get(context: Context, name: String): SharedPreferences = getSharedPref(context, name)

    @JvmStatic
    fun getSharedPreferencesForStateCache(context: Context): SharedPreferences =
        getSharedPref(context, STATE_CACHE_NAME)

    /**
     * Empties the preferences file that holds values for one foreground session; runs each time
     * the app goes to the background.
     */
    @JvmStatic
    fun clearSession(context: Context) {
        // Removes every key in the session file only; apply writes to disk asynchronously.
        getSharedPref(context, SESSION_NAME).edit().clear().apply()
    }

    /**
     * Opens the session preferences file when the app comes to the foreground, which starts
     * reading it from disk before its first use.
     */
    @JvmStatic
    fun loadSession(context: Context) {
        // The returned preferences are dropped; only the opening call matters here.
        getSharedPref(context, SESSION_NAME)
    }

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defValue: Boolean): Boolean =
        getPreferences(context).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean) {
        // Uses apply, so the new value is visible to readers at once while the disk write finishes
        // later.
        getPreferences(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getString(context: Context?, key: String, defValue: String?): String? =
        getPreferences(context).getString(key, defValue)

    @JvmStatic
    fun isTemplateBadgeShown(context: Context): Boolean =
        getBoolean(context, PREF_TEMPLATE_BADGE_SHOWN, true)

    @JvmStatic
    fun setTemplateBadgeShown(context: Context, shown: Boolean) =
        putBoolean(context, PREF_TEMPLATE_BADGE_SHOWN, shown)

    @JvmStatic
    fun shouldShowLayoutPickerBadge(context: Context): Boolean =
        getBoolean(context, PREF_LAYOUT_PICKER_BADGE, true)

    @JvmStatic
    fun setShouldShowLayoutPickerBadge(context: Context, show: Boolean) =
        putBoolean(context, PREF_LAYOUT_PICKER_BADGE, show)

    /**
     * Stores the value as given under the key observeStoreBadge reads.
     */
    @JvmStatic
    fun setStoreBadgeSeen(context: Context, show: Boolean) =
        putBoolean(context, PREF_STORE_BADGE, show)

    /**
     * Emits whether the store badge shows, now and on every later change.
     */
    @JvmStatic
    fun observeStoreBadge(context: Context): Observable<Boolean> {
        val prefs = getPreferences(context)
        // Each subscriber gets its own listener, registered before the current value is emitted so
        // a change made right after subscribing still reaches it.
        return Observable.create<Boolean> { emitter ->
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
                if (key == PREF_STORE_BADGE) emitter.onNext(p.getBoolean(PREF_STORE_BADGE, true))
            }
            prefs.registerOnSharedPreferenceChangeListener(listener)
            // Disposing the subscription unregisters the listener.
            emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            emitter.onNext(prefs.getBoolean(PREF_STORE_BADGE, true))
        }
    }

    /**
     * The watermark shows until the unlock is bought.
     */
    @JvmStatic
    fun isWatermarkEnabled(context: Context): Boolean =
        !getBoolean(context, PREF_WATERMARK_UNLOCK, false)

    /**
     * Compares the running version code with the one stored at the last check, then stores the
     * running one.
     */
    @JvmStatic
    fun checkVersion(context: Context, versionCode: Int, versionName: String?): UpgradeState {
        val prefs = getPreferences(context)
        // -1 marks a version code never stored before.
        val lastCode = prefs.getInt(PREF_VERSION_CODE, -1)
        // The running code is stored before classifying, so a second call with the same code
        // returns SameVersion.
        prefs.edit()
            .putInt(PREF_VERSION_CODE, versionCode)
            .putString(PREF_VERSION_NAME, versionName)
            .apply()
        // Example: stored 41 and running 42 gives JustUpdated. A stored 43 with running 42 is not
        // lower, so it also gives SameVersion.
        return when {
            lastCode == -1 -> UpgradeState.FirstVersion
            lastCode < versionCode -> UpgradeState.JustUpdated
            else -> UpgradeState.SameVersion
        }
    }
}
