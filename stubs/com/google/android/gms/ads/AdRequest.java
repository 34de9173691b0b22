// Stand-in for the AdMob ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    /** Failure code reported for every load of the stand-in. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
