// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial under the short name some callers use (same role as InterstitialAd), with
 * a(i) = set listener, a() = load, b() = destroy, c() = is loaded, d() = show.
 * It never loads: a() reports an error on the main thread.
 */
public class h implements a_2 {
    static final String NO_AD_MESSAGE = "No ad: the ad SDK is a stand-in";

    private i listener;

    public h(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(h.this, new b(NO_AD_MESSAGE));
                }
            }
        });
    }

    public void b() {
        // no callback after destroy
        listener = null;
    }

    public boolean c() {
        return false;
    }

    public void d() {
        // nothing to show
    }
}
