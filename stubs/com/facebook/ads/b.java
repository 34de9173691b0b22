// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Why an ad failed, under the short name some callers use (same role as AdError); b() is its message. */
public class b {
    private final String message;

    b(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
