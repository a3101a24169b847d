// Stand-in for Google Mobile Ads' LoadAdError: play-services-ads is not served by any registry
// here, and an ad service is not rebuilt. It holds the code and message of a failed load.
package com.google.android.gms.ads;

/**
 * It has no getCode or getMessage.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
