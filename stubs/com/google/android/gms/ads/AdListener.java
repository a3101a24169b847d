// Stand-in for Google Mobile Ads' AdListener: play-services-ads is not served by any registry
// here, and an ad service is not rebuilt. Callers override the callbacks they need.
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdOpened and onAdClicked.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
