// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Callbacks of an InterstitialAd. The stand-in only ever calls onError. */
public interface InterstitialAdListener {
    /** Loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    /** Clicked. */
    void b(Ad ad);

    /** Impression logged. */
    void c(Ad ad);

    /** Displayed. */
    void d(Ad ad);

    /** Dismissed. */
    void e(Ad ad);
}
