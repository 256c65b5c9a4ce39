package com.garviria.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import com.garviria.util.config.ConfigPrefs

/**
 * Whether this is a debuggable build, and the debug switches kept in the settings. The switches
 * only count in a debuggable build.
 */
@SuppressLint("StaticFieldLeak")
object DebugFlags {

    private const val PREF_DEBUG_MENU = "pref_key_debug_menu_enabled"
    private const val PREF_HIGH_PARALLELISM = "pref_key_debug_high_parallelism"
    private const val PREF_EFFECT_OPTION = "pref_key_debug_effect_option"
    private const val PREF_VERSION_OVERRIDE = "pref_key_debug_version_override"

    private var appContext: Context? = null

    private var debuggable = false

    /**
     * Keeps the application context and reads the debuggable flag once.
     */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    @JvmStatic
    fun isDebug(): Boolean = debuggable

    @JvmStatic
    fun isDebugBuild(): Boolean = debuggable

    @JvmStatic
    fun isDebugMode(): Boolean = debuggable

    @JvmStatic
    fun isEnabled(): Boolean = debuggable

    /**
     * Whether the debug menu was switched on.
     */
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        debuggable && ConfigPrefs.getBoolean(context, PREF_DEBUG_MENU, false)

    @JvmStatic
    fun isDebugEnabled(context: Context): Boolean = isEnabled(context)

    @JvmStatic
    fun setMenuItemEnabled(context: Context, enabled: Boolean) =
        ConfigPrefs.putBoolean(context, PREF_DEBUG_MENU, enabled)

    /**
     * A flag that holds until the app clears it, such as the first-session flag.
     */
    @JvmStatic
    fun isFlagEnabled(context: Context, key: String): Boolean =
        ConfigPrefs.getBoolean(context, key, true)

    @JvmStatic
    fun getFlag(context: Context, key: String): Boolean = isFlagEnabled(context, key)

    @JvmStatic
    fun isEnabled(context: Context, key: String): Boolean = isFlagEnabled(context, key)

    @JvmStatic
    fun isHighParallelismEnabled(): Boolean = isSwitchOn(PREF_HIGH_PARALLELISM)

    @JvmStatic
    fun isEffectOptionEnabled(): Boolean = isSwitchOn(PREF_EFFECT_OPTION)

    @JvmStatic
    fun isVersionOverrideEnabled(): Boolean = isSwitchOn(PREF_VERSION_OVERRIDE)

    private fun isSwitchOn(key: String): Boolean {
        val context = appContext ?: return false
        return debuggable && ConfigPrefs.getBoolean(context, key, false)
    }
}
