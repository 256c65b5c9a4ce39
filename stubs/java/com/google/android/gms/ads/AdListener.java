// Stand-in for Google Mobile Ads (play-services-ads 19.0.1 predates this API; 25.x needs
// play-services-ads-api, which is not served): the ad event callbacks. There is no ad network
// here, so only a load failure is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
