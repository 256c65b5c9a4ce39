/*
 * Keeps per-experiment debug variant overrides in the shared config preferences and exposes
 * display labels for known experiments. saveVariant and getStoredVariant both go through
 * debugPrefKey, so a value saved under an experiment name is read back under the same key. When
 * nothing has been saved, getStoredVariant falls back to "DEFAULT".
 */
package experiment

import android.content.Context
import com.garviria.util.config.ConfigPrefs

class ExperimentConfig {
    companion object {
        private val defaultVariants = arrayOf("Control by remote config", "A", "B", "C", "D", "E")

        private val variantOptions = arrayOf(
            "DEFAULT",
            "A", "B", "C", "D", "E"
        )

        /**
         * For example, "exp_snowflake" maps to the preference key "exp_snowflake_debug".
         */
        private fun debugPrefKey(name: String) = "${name}_debug"

        /**
         * Maps each experiment key to a readable label that lists the variants it uses.
         */
        private val experimentLabels = mapOf(
            "video_accurate_seek_rollout" to "Video Accurate seek (A, B)",
            "multipage_android" to "Multipage (A, B)",
            "exp_snowflake" to "Snowflake (A, B)",
            "exp_heart_shape" to "PhotoFirst Heart Shape (A, B)",
            "exp_template_suggestion" to "Photo context suggestion (A, B)",
            "slideshow_enabled" to "Slideshow scrap (A: enable, B: disable)",
            "experiment_grab_and_move" to "Grab and move (A, B)",
        )

        fun getLabels(): Map<String, String> = experimentLabels

        private val experimentKeys = experimentLabels.keys

        /**
         * Writes under the "_debug" key that getStoredVariant reads. apply() is asynchronous, so
         * the value may not be on disk when this returns.
         */
        fun saveVariant(name: String, variant: String, context: Context) {
            val textValue = variant
            ConfigPrefs.getPreferences(context)
                .edit()
                .putString(debugPrefKey(name), textValue)
                .apply()
        }

        /**
         * The !! relies on the non-null "DEFAULT" fallback, which is returned when no override is
         * stored.
         */
        fun getStoredVariant(name: String, context: Context): String =
            ConfigPrefs.getPreferences(context)
                .getString(debugPrefKey(name), "DEFAULT")!!
    }
}
