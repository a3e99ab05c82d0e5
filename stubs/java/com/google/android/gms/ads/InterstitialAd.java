/*
 * Stand-in for the AdMob interstitial (an ad service, not rebuilt here): a load reports
 * "loaded" at once and a show reports "closed", with no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public final Context context;
    public String adUnitId;
    public AdListener listener;
    public int shown;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    public void show() {
        shown++;
        // Calls onAdClosed at once without displaying anything; AdMob shows a full-screen ad and
        // reports closed when the user dismisses it.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdClosed());
    }
}
