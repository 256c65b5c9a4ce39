/*
 * Supplies device configuration as Rx sources. fetchConfig downloads JSON through PicApiHelper,
 * parses the Response wrapper with the located Gson and stores the config in preferences on
 * success. getCachedConfig reads that stored JSON back lazily and completes empty when nothing is
 * stored. Both paths write through saveConfig, which serializes with a fresh Gson under a lock.
 */
package com.garviria.renrenex.lib.config

import android.text.TextUtils
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.util.config.PICDeviceConfig
import com.garviria.renrenex.util.network.PicApiHelper
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.config.ConfigSource
import com.garviria.util.config.IDeviceConfig
import com.google.gson.Gson
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Use this class to load/save PICDeviceConfig
 */
class DeviceConfigRepository : ConfigSource {
    companion object

    private fun loadCachedConfig(): IDeviceConfig? {
        @Suppress("DEPRECATION") val json = ConfigPrefs.prefs(AppHolder.appContext).getString("pref_device_configuration", null)
        // Null or empty JSON yields null, which Maybe.fromCallable turns into an empty completion
        // rather than an error.
        return if (json.isNullOrEmpty()) null
        else try {
            Gson()
                .fromJson(json, PICDeviceConfig::class.java)!!
                .also { saveConfig(it) }
        } catch (e: Throwable) {
            // A corrupt entry is removed so the next read returns null, then the error propagates
            // to the Maybe.
            ConfigPrefs.prefs(AppHolder.appContext).edit().remove("pref_device_configuration").apply()
            throw e
        }
    }

    @Synchronized
    private fun saveConfig(config: IDeviceConfig) {
        val json = Gson().toJson(config)
        val editor = ConfigPrefs.prefs(AppHolder.appContext).edit()
        // An empty serialization leaves the stored value untouched; apply still writes the editor
        // asynchronously.
        if (!TextUtils.isEmpty(json)) {
            @Suppress("DEPRECATION")
            editor.putString("pref_device_configuration", json)
        }
        editor.apply()
    }

    private fun fetchRemoteConfig(): String {
        return try {
            PicApiHelper.fetchDeviceConfig()
        } catch (e: Throwable) {
            // Records the failure in analytics, then rethrows so the Single errors.
            analytics.readConfigsError()
            throw e
        }
    }

    /**
     * Resolved from ServiceLocator once, when the repository is constructed.
     */
    private val analytics = ServiceLocator.get<AnalyticsEvents>()

    override fun fetchConfig(): Single<IDeviceConfig> =
            Single.fromCallable { fetchRemoteConfig() }
                    .map { val response = it
                        ServiceLocator.get<Gson>()
                            .fromJson(response, PICDeviceConfig.Response::class.java).config as IDeviceConfig }
                    .doOnSuccess { saveConfig(it!!) }

    override fun getCachedConfig(): Maybe<IDeviceConfig> =
            Maybe.fromCallable { loadCachedConfig() }
}
