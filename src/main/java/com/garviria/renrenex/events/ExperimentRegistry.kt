/*
 * Holds experiments built from ExperimentConfig labels and, for each new remote config state, logs
 * every experiment's assigned variant to analytics. The list is filled in init before the
 * subscription starts, so the first emission already sees all experiments.
 */
package com.garviria.renrenex.events

import android.annotation.SuppressLint
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.RemoteConfigState
import experiment.ExperimentConfig
import analytics.EventLogger

object ExperimentRegistry {
    private val analytics: EventLogger by lazy { ServiceLocator.get() }
    private val configService: ConfigManager by lazy { ServiceLocator.get() }

    private val experiments = mutableListOf<Experiment>()

    init {
        loadExperiments()
        observeConfigChanges()
    }

    private fun loadExperiments() {
        // Each label key serves as both name and remote key, and its value becomes the
        // description.
        experiments.addAll(
            ExperimentConfig.getLabels().map { Experiment(it.key, it.key, it.value) }
        )
    }

    @SuppressLint("CheckResult")
    private fun observeConfigChanges() {
        configService.configState
            .filter { it is RemoteConfigState }
            .map { it as RemoteConfigState }
            .distinctUntilChanged()
            .subscribe { applyRemoteConfig(it) }
    }

    private fun applyRemoteConfig(config: RemoteConfigState) {
        experiments.forEach { experiment ->
            val variant = config.getString(experiment.remoteName)
            // Empty values and "DEFAULT" are skipped, so only an actual assigned variant is
            // logged.
            if (variant.isNotEmpty() && variant != "DEFAULT") {
                analytics.logExperimentVariant(experiment.remoteName, variant)
            }
        }
    }
}
