// Stand-in for Google Mobile Ads' AdRequest: play-services-ads is not served by any registry here,
// and an ad service is not rebuilt. The request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
