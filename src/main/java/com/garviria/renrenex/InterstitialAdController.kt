/*
 * Loads and shows interstitial ads while limiting how many impressions are shown. loadAd fetches
 * one ad asynchronously and holds it. showAd uses up the held ad, counts it against the quota and
 * records that ads were shown, which changes the targeting of later requests. Both stop early when
 * debug flags are on or remote config disables interstitials, and each show needs a new loadAd.
 */
package com.garviria.renrenex

import ads.InterstitialAdHandler
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.google_beta.R
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.DebugFlags
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.google.ads.mediation.inmobi.InMobiAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import logging.EventLogger

/**
 * Object for showing interstitial ads while keep the usage quota of ad impressions.
 *
 * Usage:
 * 1. You need to set the quota through [setQuota] before showing any ads.
 * 2. Its [loadAd] must be called before any attempts to show any ads.
 * 3. Its [showAd] will try to show the ad and return `false` if no ad could be shown.
 */
class InterstitialAdController : InterstitialAdHandler {

    companion object {
        private val TAG = InterstitialAdController::class.java.simpleName

        /**
         * Uses the ad unit id from config prefs, falling back to the bundled resource when it is
         * missing or empty.
         */
        private fun loadAdUnitId(context: Context): String {
            val adUnitId = ConfigPrefs.getInstance(AppHolder.appContext)
                .getString("pref_key_dfp_ad_unit_id", null)
            return if (adUnitId == null || adUnitId.isEmpty()) {
                context.getString(R.string.dfp_ad_unit_id)
            } else adUnitId
        }

        fun getAdUnitId(context: Context): String {
            return loadAdUnitId(context)
        }
    }

    /**
     * Shows left; starts at 0, so showAd returns false until setQuota gives a positive value, e.g.
     * setQuota(2) allows two shows.
     */
    private var remainingQuota = 0
    /**
     * Set by the load callback and cleared by showAd, so each loaded ad is shown at most once.
     */
    private var interstitialAd: InterstitialAd? = null

    private fun buildAdRequest(context: Context): AdRequest {
        val isFirstSession = DebugFlags.getFlag(context, "pref_first_session_user")
        val isPaidUser = ConfigPrefs.getBoolean(context, "is_paid_user", false)
        val isAdsShown = ConfigPrefs.getBoolean(context, "is_ads_shown", false)
        // Flags are sent as the strings "true" or "false"; ads_shown turns true once showAd has
        // written its pref.
        return AdManagerAdRequest.Builder()
            .addCustomTargeting("ads_shown", isAdsShown.toString())
            .addCustomTargeting("development_mode", false.toString())
            .addCustomTargeting("new_user", isFirstSession.toString())
            .addCustomTargeting("purchased_iap", isPaidUser.toString())
            .addNetworkExtrasBundle(InMobiAdapter::class.java, Bundle())
            .build()
    }

    override fun showAd(act: Activity, listener: AdListener): Boolean {
        val configManager = ServiceLocator.get(ConfigManager::class.java)
        if (!isAdAllowed() || remainingQuota <= 0 || !configManager.currentConfig.isInterstitialAdsEnabled) {
            return false
        }

        val ad = interstitialAd
        if (ad == null) {
            return false
        }
        // Cleared before showing so the same ad cannot be shown again.
        interstitialAd = null

        try {
            ad.fullScreenContentCallback = FullScreenListener(listener)
            ad.show(act)
        } catch (e: Throwable) {
            ServiceLocator.get(EventLogger::class.java).logException(e)
        }
        remainingQuota--

        val analyticsEvents = ServiceLocator.get(AnalyticsEvents::class.java)
        analyticsEvents.admobInterstitialShown()

        act.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom)
        ConfigPrefs.putBoolean(act, "is_ads_shown", true)
        return true
    }

    /**
     * Replaces the remaining count rather than adding to it.
     */
    override fun setQuota(quota: Int) {
        remainingQuota = quota
    }

    override fun loadAd(context: Context) {
        val configManager = ServiceLocator.get(ConfigManager::class.java)
        if (!isAdAllowed() || !configManager.currentConfig.isInterstitialAdsEnabled) {
            return
        }

        val adRequest = buildAdRequest(context)
        // Loading is asynchronous; a showAd before onAdLoaded finds no ad and returns false.
        InterstitialAd.load(context, getAdUnitId(context), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interAd: InterstitialAd) {
                interstitialAd = interAd
            }

            // Failures are only logged, leaving any previously held ad in place.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logDebugWithTag("failed to load ad: ${adError.message}", TAG)
            }
        })
    }

    /**
     * Ads are off whenever the debug flags are enabled.
     */
    fun isAdAllowed() = !DebugFlags.isEnabled(AppHolder.appContext)
}
