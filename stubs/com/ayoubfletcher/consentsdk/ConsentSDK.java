// Stand-in for the ConsentSDK library (com.ayoubfletcher.consentsdk): not served by any registry
// here, and it is the consent side of an ad service that is not rebuilt. There is no consent
// server: the EEA check uses the device locale's country, and checkConsent shows a plain dialog
// and then reports that nothing changed.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {
    // EU 27 plus Iceland, Liechtenstein and Norway.
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private final Context context;
    private final String privacyPolicy;

    private ConsentSDK(Context context, String privacyPolicy) {
        this.context = context;
        this.privacyPolicy = privacyPolicy;
    }

    public interface ConsentCallback {
        void onResult(boolean isConsentPreferencesChanged);
    }

    public static class Builder {
        // The consent dialog last shown; the caller dismisses it from its callback.
        public static Dialog dialog;

        private final Context context;
        private String privacyPolicy = "";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The tag is ignored, since this stub logs nothing.
         */
        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        /**
         * The publisher id is ignored, as no consent server is asked.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyPolicy);
        }
    }

    public static boolean isUserLocationWithinEea(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return EEA_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public void checkConsent(final ConsentCallback callback) {
        TextView text = new TextView(context);
        text.setText("Ads in this app are personalised only with your consent.\n"
                + "Privacy policy: " + privacyPolicy);
        Dialog shown = new Dialog(context);
        shown.setContentView(text);
        Builder.dialog = shown;
        shown.show();
        // No consent server: once the dialog is up, report that the preferences did not change.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false);
            }
        });
    }

    /**
     * The context is ignored, and the same empty request comes back whatever the consent state.
     */
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
