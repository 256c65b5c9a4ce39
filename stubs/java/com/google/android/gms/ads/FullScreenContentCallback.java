// Stand-in for Google Mobile Ads (see AdListener): the callbacks of a full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}
