package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener

/**
 * The interstitial ad service: load an ad, give it a quota of impressions, and show it while
 * the quota lasts.
 */
interface AdService {

    fun loadAd(context: Context)

    fun setQuota(quota: Int)

    /**
     * Returns false when no ad could be shown.
     */
    fun showAd(act: Activity, listener: AdListener): Boolean
}

/**
 * The name InterstitialAdController implements; the same type as [AdService].
 */
typealias InterstitialAdHandler = AdService
