/*
 * Stand-in for the AdMob ad listener (an ad service, not rebuilt here).
 */
package com.google.android.gms.ads;

/**
 * Has only two callbacks; AdMob's AdListener also reports failed loads, opens and clicks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
