/*
 * Holds the current app config in a BehaviorSubject that starts with emptyConfig, and fills it
 * from a ConfigSource: the Context override if there is one, otherwise the given controller. On
 * creation it emits the source's cached config asynchronously. For a FirebaseConfigSource it also
 * emits that source's values at once. refreshConfig fetches and emits fresh values.
 */
package com.garviria.util.config

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class ConfigManager constructor(ctx: Context, picConfigController: ConfigSource, emptyConfig: ConfigValues) {

    private val configSubject = BehaviorSubject.createDefault(emptyConfig)

    private val configSource =
        ctx.configSourceOverride() ?:
        picConfigController

    /**
     * Drops configs equal to the previous one; for FirebaseConfigValues, equal means the same
     * values hash.
     */
    val configChanges = configSubject.distinctUntilChanged()

    val configState = configSubject

    init {
        configSource
            .getCachedConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { emitConfig(it) }
            .subscribe()

        if (configSource is FirebaseConfigSource) {
            configState.onNext(configSource.getConfigValues())
        }
    }

    /**
     * Never null here, because the subject is created with a default value.
     */
    val currentConfig
        get() = configSubject.value!!

    fun refreshConfig() {
        configSource
            .fetchConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { emitConfig(it) }
            .subscribe()
    }

    private fun emitConfig(config: ConfigValues) {
        configSubject.onNext(config)
    }

    override fun toString(): String {
        return "interstitial_ads_enabled: ${currentConfig.isInterstitialAdsEnabled}"
    }
}
