// Stand-in for Google Mobile Ads' AdView: play-services-ads is not served by any registry here,
// and an ad service is not rebuilt. With no ad network the banner never loads, so the view
// stays empty and takes no space.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Here the id can be set again, while the library's AdView throws IllegalStateException on a
     * second call.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // No ad network: nothing is loaded and nothing is shown.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unloaded banner has no size.
        setMeasuredDimension(0, 0);
    }
}
