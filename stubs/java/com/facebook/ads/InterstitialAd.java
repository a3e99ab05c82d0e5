/*
 * Stand-in for the Facebook Audience Network interstitial (an ad service, not rebuilt here): a
 * load reports "loaded" at once and a show reports "closed", with no network.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public final Context context;
    public final String placementId;
    public AdListener listener;
    public int shown;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    public void show() {
        shown++;
        // Reports dismissed at once without displaying anything; Audience Network shows a
        // full-screen ad the user closes.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialDismissed());
    }
}
