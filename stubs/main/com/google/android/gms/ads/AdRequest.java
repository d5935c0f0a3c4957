/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad ever loads.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
