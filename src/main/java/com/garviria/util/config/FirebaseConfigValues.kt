/*
 * Wraps FirebaseRemoteConfig as ConfigValues and reads each key live from remoteConfig. Equality
 * and hashing instead use a hash of all config values taken when the wrapper is created. This lets
 * ConfigManager's distinctUntilChanged skip wrappers whose values did not change.
 */
package com.garviria.util.config

import com.garviria.util.isNotNullOrEmpty
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class FirebaseConfigValues(private val remoteConfig: FirebaseRemoteConfig) : ConfigValues {
    override fun getBoolean(key: String): Boolean = remoteConfig.getBoolean(key)

    override fun getLong(key: String) = remoteConfig.getLong(key)

    /**
     * An empty Firebase string falls back to "DEFAULT", which matches the ConfigValues default for
     * most keys.
     */
    override fun getString(key: String): String {
        val str = remoteConfig.getString(key)
        return if (str.isNotNullOrEmpty()) str else "DEFAULT"
    }

    override val isGooglePhotosEnabled: Boolean
        get() {
            return remoteConfig.getBoolean("google_photos")
        }

    /**
     * Never null despite the nullable type; toInt narrows the Long.
     */
    override val reviewPromptBehavior: Int?
        get() {
            return remoteConfig.getLong("android_review_prompt_trigger_behavior").toInt()
        }

    override val isInterstitialAdsEnabled: Boolean
        get() {
            return remoteConfig.getBoolean("interstitial_ads_enabled")
        }


    /**
     * Any object with the same hashCode counts as equal, including two wrappers built at different
     * times whose values match.
     */
    override fun equals(other: Any?): Boolean =
        if (other == null) false else this.hashCode() == other.hashCode()

    /**
     * Turns each entry into its value string for the join below.
     */
    private object EntryValueMapper : (Map.Entry<String, FirebaseRemoteConfigValue>) -> CharSequence {
        override fun invoke(entry: Map.Entry<String, FirebaseRemoteConfigValue>): CharSequence =
                entry.value.asString()
    }

    /**
     * Compares entries by key string only.
     */
    private class EntryKeyComparator : Comparator<Map.Entry<String, FirebaseRemoteConfigValue>> {
        override fun compare(
                o1: Map.Entry<String, FirebaseRemoteConfigValue>,
                o2: Map.Entry<String, FirebaseRemoteConfigValue>
        ): Int =
                compareValues(o1.key, o2.key)
    }
    /**
     * Sorting by key makes the result independent of map order. Only values are joined: {b="2",
     * a="1"} gives "1, 2". Keys themselves do not enter the hash. The hash is taken from the
     * values held when this instance is created.
     */
    private val valuesHash: Int =
        remoteConfig
            .all
            .entries
            .sortedWith(EntryKeyComparator())
            .joinToString(transform = EntryValueMapper)
            .hashCode()

    override fun hashCode(): Int = valuesHash

}
