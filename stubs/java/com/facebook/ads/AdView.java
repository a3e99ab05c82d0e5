/*
 * Stand-in for the Facebook Audience Network banner (an ad service, not rebuilt here): a plain
 * coloured view with the word "Ad"; a load reports "loaded" at once, with no network.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public final String placementId;
    public AdListener listener;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 236, 179));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Always reports loaded with no request and never an error, where Audience Network fetches
        // the ad over the network.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }
}
