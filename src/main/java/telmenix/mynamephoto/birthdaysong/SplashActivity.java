/*
 * Splash screen that records the screen size in Help, shows a loading animation and decides
 * whether to ask for ad consent before moving on. Consent is requested only when the "isDone" flag
 * in the "consentpreff" preferences is unset, a network is connected and ConsentSDK reports a
 * location in the EEA; the flag is set once the consent callback fires. Every path ends in
 * goToMain, which loads a splash interstitial: it is shown as soon as it loads, and MainActivity
 * starts and the splash finishes when the ad closes or fails to load.
 */
package telmenix.mynamephoto.birthdaysong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class SplashActivity extends AppCompatActivity {

    Context mContext;
    ImageView logo, text, gif, iv_logo;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;

        Help.FS(this);
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        logo = findViewById(R.id.gif);
        text = findViewById(R.id.text);
        gif = findViewById(R.id.gif);

        try {
            // Glide plays the loading drawable in the gif view; any failure is ignored so the
            // splash continues without it.
            Glide.with(this)
                    .load(R.drawable.loading)
                    .into(gif);
        } catch (Exception ignored) {
        }

        Help.setSize(logo, 1080, 1073, true);
        Help.setSize(text, 712, 108, true);
        Help.setSize(gif, 200, 200, true);

        mContext = this;

        ReSize();

        // The consent object must be built before checkConsent is called on it below.
        initConsentSDK(this);

        // The checks are evaluated left to right, so the EEA lookup runs only when consent is not
        // yet recorded and a network is connected.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isConsentPreferencesChanged) {
                    setPref();
                    // Closes the consent dialog held in the builder's static field before moving
                    // on.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();

                }
            });
        } else {
            goToMain();
        }
    }

    private void ReSize() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

    }

    //////////////////////////In app consent
    private void initConsentSDK(final Context mContext) {

        // Configures the consent flow with the privacy policy link and publisher id from string
        // resources.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))
                .build();

    }

    InterstitialAd interstitialAd;

    private void goToMain() {
        loadInterstitial();
    }

    /**
     * Records that consent was handled, so later launches skip the consent request.
     */
    void setPref() {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("isDone", true);
        edit.apply();
    }

    boolean isConsentDone() {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a first launch counts as consent not done.
        return pref.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        // The listener is set before loadAd so no callback is missed; a loaded ad is shown
        // immediately.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
