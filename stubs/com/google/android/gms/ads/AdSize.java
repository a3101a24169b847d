// Stand-in for Google Mobile Ads' AdSize: play-services-ads is not served by any registry here,
// and an ad service is not rebuilt. It only remembers the width asked for.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * The context is ignored and no adaptive height is computed.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
