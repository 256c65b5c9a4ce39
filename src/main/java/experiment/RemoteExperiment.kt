package experiment

import logging.EventLogger
import android.content.Context
import android.content.SharedPreferences
import com.garviria.util.DebugFlags
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs

/**
 * Retrieve the value for the given experiment key from the [ConfigManager].
 *
 *
 * @property context This is used for persisting the latest value from the remote config
 */
class RemoteExperiment(
    private val context: Context,
    private val deviceConfigurator: ConfigManager,
    private val iLogEvent: EventLogger,
    private val experimentKey: String,
) : Experiment {

    private val prefs: SharedPreferences = ConfigPrefs.getPreferences(context)
    private val eventKey: String = experimentKey

    /**
     * Implementation of [Experiment.variant]
     *
     */
    override val variant: String
        get() {
            // retrieve from persisted storage
            val persisted = ExperimentConfig.getStoredVariant(experimentKey, context)
            // A stored real variant wins over the remote config. The remote value is read only
            // when the stored one is a placeholder.
            if (!isDefaultVariant(persisted)) {
                return persisted
            }

            val remote = deviceConfigurator.currentConfig.getString(experimentKey)
            // The remote value is logged and persisted only when it is a real variant and the
            // debug flag for this key is enabled. Otherwise it is returned without saving.
            if (!isDefaultVariant(remote) && DebugFlags.isEnabled(context, experimentKey)) {
                iLogEvent.logWithParams(eventKey, remote)
                // Storing the fetched value to the preference
                ExperimentConfig.saveVariant(experimentKey, remote, context)
            }
            // This may still be a placeholder, and isVariantA treats a placeholder as A.
            return remote
        }

    /**
     * Implementation of [Experiment.isVariantB]
     *
     */
    override val isVariantB: Boolean
        get() = variant == "B"

    /**
     * Implementation of [Experiment.isVariantA]
     *
     */
    override val isVariantA: Boolean
        get() = variant == "A" || isDefaultVariant(variant)

    /**
     * Whether the variant is one of the placeholder values that leave the choice to the remote config.
     */
    private fun isDefaultVariant(variant: String): Boolean {
        // Besides "DEFAULT", the "Control by remote config" label also counts as a placeholder.
        val unannouncedVariants = setOf("Control by remote config")
        return variant == "DEFAULT" || unannouncedVariants.contains(variant)
    }
}
