/*
 * Stand-in for the Facebook Audience Network ad listener (an ad service, not rebuilt here).
 */
package com.facebook.ads;

public interface AdListener {

    /**
     * Takes no Ad, unlike Audience Network's onAdLoaded(Ad ad).
     */
    void onAdLoaded();

    default void onInterstitialDismissed() {
    }
}
