// Stand-in for the AdMob ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

/**
 * Callbacks of an interstitial. The stand-in only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {

    /** Opened. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Loaded. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }

    /** Left the app. */
    public void l_() {
    }
}
