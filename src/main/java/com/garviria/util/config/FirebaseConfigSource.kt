/*
 * Supplies config from Firebase Remote Config. fetchConfig fetches, then activates, then emits a
 * new FirebaseConfigValues over the shared remoteConfig instance. getCachedConfig and
 * getConfigValues wrap whatever values are active now, without any network work.
 */
package com.garviria.util.config

import android.content.Context
import com.garviria.util.DebugFlags
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleEmitter

class FirebaseConfigSource constructor(private val appContext: Context) : ConfigSource {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    override fun fetchConfig(): Single<ConfigValues> {
        // Cache expiry for the fetch is 3600 seconds normally and 10 in debug builds, where the
        // minimum fetch interval is lowered to match.
        var expireSeconds = 3600L
        if (DebugFlags.isDebugBuild()) {
            expireSeconds = 10
            remoteConfig.setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(
                    expireSeconds
                ).build()
            )
        }

        return Single.create { emitter -> fetchWithExpiry(expireSeconds, emitter) }
    }

    override fun getCachedConfig(): Maybe<ConfigValues> =
        Maybe.just(FirebaseConfigValues(remoteConfig))

    fun getConfigValues(): ConfigValues =
        FirebaseConfigValues(remoteConfig)

    private fun fetchWithExpiry(expireSeconds: Long, emitter: SingleEmitter<ConfigValues>) {
        remoteConfig.fetch(expireSeconds)
            .continueWith { onFetched(emitter, it) }
    }

    private fun onFetched(emitter: SingleEmitter<ConfigValues>, task: Task<Void>) {
        remoteConfig.activate()
            .addOnCompleteListener { onActivated(emitter, it) }
    }

    /**
     * Neither task's result is read, so the Single succeeds with whatever values remoteConfig
     * holds, even when the fetch or activation failed.
     */
    private fun onActivated(emitter: SingleEmitter<ConfigValues>, task: Task<Boolean>) {
        emitter.onSuccess(FirebaseConfigValues(remoteConfig))
    }
}
