// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad that never loads: loadAd reports an error on the main thread, so nothing ever
 * shows it.
 */
public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError(InterstitialAd.NO_AD_MESSAGE));
                }
            }
        });
    }

    public void destroy() {
        // no callback after destroy
        listener = null;
    }

    /** The ad's image; there is none. */
    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public void registerViewForInteraction(View adView, List<View> clickableViews) {
    }

    /** Shows an ad image in a view; there is never one to show. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An ad image. */
    public static class Image {
        private Image() {
        }
    }
}
