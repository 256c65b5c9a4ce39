/*
 * Fixed fallback device config. Only the interstitial ads and GDPR consent keys read true, Google
 * Photos is off, and the review prompt value is -1.
 */
package com.garviria.renrenex.lib.config

import com.garviria.util.config.IDeviceConfig

class DefaultConfig : IDeviceConfig {
	override fun getBoolean(key: String): Boolean {
		return when (key) {
			"interstitial_ads_enabled" -> true
			"gdpr_consent" -> true
			else -> false
		}
	}

	override val isGooglePhotosEnabled: Boolean = false

	override val reviewPromptBehavior: Int? = -1

	override val isInterstitialAdsEnabled: Boolean = true
}
