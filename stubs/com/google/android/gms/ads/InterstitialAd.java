// Stand-in for Google Mobile Ads' InterstitialAd: play-services-ads is not served by any registry
// here, and an ad service is not rebuilt. With no ad network every load fails: the listener, if
// set, hears onAdFailedToLoad on the main thread, isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Unlike the library, a second call is not rejected here.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the failure is reported, as a listener set after
                // loadAd would still hear it.
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(2, "No ad network available"));
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
