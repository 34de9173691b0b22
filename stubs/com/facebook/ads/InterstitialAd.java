// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never loads: loadAd reports an error on the main thread. */
public class InterstitialAd implements Ad {
    static final String NO_AD_MESSAGE = "No ad: the ad SDK is a stand-in";

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(NO_AD_MESSAGE));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
        // nothing to show
    }

    public void destroy() {
        // no callback after destroy
        listener = null;
    }
}
