// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad (short name) with a(c) = set listener, b() = load, c() = destroy, d() = image,
 * f() = title, g() = body, a(View, List) = register the clickable views.
 * It never loads: b() reports an error on the main thread, so nothing ever shows it.
 */
public class k implements a_2 {
    private c listener;

    public k(Context context, String placementId) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(k.this, new b(h.NO_AD_MESSAGE));
                }
            }
        });
    }

    public void c() {
        // no callback after destroy
        listener = null;
    }

    /** The ad's image; there is none. */
    public Image d() {
        return null;
    }

    public String f() {
        return "";
    }

    public String g() {
        return "";
    }

    public void a(View adView, List<View> clickableViews) {
    }

    /** Shows an ad image in a view; there is never one to show. */
    public static void a(Image image, ImageView imageView) {
    }

    /** An ad image. */
    public static class Image {
        private Image() {
        }
    }
}
