// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Callbacks of any ad. The stand-in only ever calls onError. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
