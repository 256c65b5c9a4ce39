/*
 * Defines config lookups with fixed fallback results. getBoolean gives false. getLong and
 * getString return preset values for a few review-prompt keys, and -1 or "DEFAULT" for any other
 * key. The three flags have no default and must be implemented.
 */
package com.garviria.util.config

interface ConfigValues {
    fun getBoolean(key: String): Boolean = false
    fun getLong(key: String) =
            when(key) {
                "android_review_prompt_rate_frequency_incremental_number" -> 1L
                "android_review_prompt_no_rate_frequency_incremental_number" -> 2L
                else -> -1L
            }
    fun getString(key: String) =
            if (key == "android_review_prompt_no_rate_frequency_digit" || key == "android_review_prompt_rate_frequency_digit") "x"
            else "DEFAULT"

    val isGooglePhotosEnabled: Boolean

    val reviewPromptBehavior: Int?

    val isInterstitialAdsEnabled: Boolean
}
