/*
 * Loads and shows a full-screen interstitial ad each time the app as a whole comes back to the
 * foreground. The constructor registers this object with the process lifecycle. Every ON_START
 * then builds a new ad and requests it through the consent helper. The ad is shown only from the
 * load callback, so a failed load shows nothing.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Each time the app comes to the foreground, loads the app-open ad and shows it once it loads.
 * AppOpenManager_LifecycleAdapter forwards ON_START here.
 */
public class AppOpenManager implements LifecycleObserver {
    private final Application myApplication;
    private InterstitialAd appOpenAd;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        // The process-wide lifecycle sends ON_START when the first activity becomes visible, not
        // on each move between screens.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        appOpenAd = new InterstitialAd(myApplication);
        appOpenAd.setAdUnitId(myApplication.getString(R.string.admob_app_open_id));
        appOpenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                appOpenAd.show();
            }
        });
        appOpenAd.loadAd(ConsentSDK.getAdRequest(myApplication));
    }
}
