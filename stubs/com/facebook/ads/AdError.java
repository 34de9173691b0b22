// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Why an ad failed. */
public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
