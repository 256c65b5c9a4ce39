/*
 * Passes two full-screen ad callbacks on to a wrapped AdListener so that ad listeners can receive
 * them.
 */
package com.garviria.renrenex

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenListener internal constructor(private val listener: AdListener) : FullScreenContentCallback() {

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    /**
     * Dismissing the full-screen ad is reported as the listener's onAdClosed.
     */
    override fun onAdDismissedFullScreenContent() {
        listener.onAdClosed()
    }
}
