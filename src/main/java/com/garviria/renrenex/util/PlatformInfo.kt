package com.garviria.renrenex.util

import android.text.TextUtils
import com.garviria.util.DebugFlags
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs

/**
 * Platform and version metadata.
 *
 * Provides lazy-evaluated device info, app version, and platform name
 * (e.g. "android-1.2.3").
 */
object PlatformInfo {

    /** Device information (lazy). */
    private val deviceInfoLazy = lazy {
        // Computed once per process, so later device changes are not reflected.
        DeviceInfoProvider(AppHolder.appContext).getDeviceInfo()
    }

    private val appVersionLazy = lazy {
        // Starts empty, so the fallback below applies when the override is off or the pref is
        // absent.
        var appVersion = ""
        if (DebugFlags.isVersionOverrideEnabled()) {
            // Version override from preferences, may be null.
            val debugVersion = ConfigPrefs.getString(AppHolder.appContext,
                "pref_key_app_version", null)
            if (debugVersion != null) {
                appVersion = debugVersion
            }
        }

        // An empty override string also falls back to the version name, because isEmpty treats ""
        // like null.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppHolder.appContext.packageManager
                .getPackageInfo(AppHolder.appContext.packageName, 0).versionName ?: ""
        }
        appVersion
    }

    /** Platform name, e.g. "android-1.2.3". */
    private val platformNameLazy = lazy {
        "android-" + getAppVersion()
    }

    /** Platform name including app version. */
    @JvmStatic
    fun getPlatformName(): String = platformNameLazy.value
    @JvmStatic
    fun getDeviceInfo(): String = deviceInfoLazy.value
    @JvmStatic
    fun getAppVersion(): String = appVersionLazy.value
}
