/*
 * Stand-in for the Google Mobile Ads request, which cannot be had here: it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
