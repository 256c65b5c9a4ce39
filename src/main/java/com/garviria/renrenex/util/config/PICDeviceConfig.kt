package com.garviria.renrenex.util.config

import com.garviria.util.config.IDeviceConfig
import com.google.gson.annotations.SerializedName

/**
 * The device configuration as the server sends it and as it is cached in prefs (Gson). Keys match
 * the remote-config keys of FirebaseConfigValues.
 */
data class PICDeviceConfig(
    @SerializedName("google_photos")
    override val isGooglePhotosEnabled: Boolean = false,
    @SerializedName("android_review_prompt_trigger_behavior")
    override val reviewPromptBehavior: Int? = -1,
    @SerializedName("interstitial_ads_enabled")
    override val isInterstitialAdsEnabled: Boolean = true,
    @SerializedName("gdpr_consent")
    val isGdprConsentEnabled: Boolean = false
) : IDeviceConfig {

    override fun getBoolean(key: String): Boolean = when (key) {
        "google_photos" -> isGooglePhotosEnabled
        "interstitial_ads_enabled" -> isInterstitialAdsEnabled
        "gdpr_consent" -> isGdprConsentEnabled
        else -> false
    }

    /**
     * The server's answer: the configuration sits under "config".
     */
    data class Response(
        @SerializedName("config")
        val config: PICDeviceConfig = PICDeviceConfig()
    )
}
