/*
 * Stand-in for the Google Mobile Ads listener, which cannot be had here. No ad network answers,
 * so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
