/*
 * Creates one banner or interstitial per call, from either the Facebook or the AdMob SDK as the
 * placement string picks, and starts loading it at once. Both SDKs' load and close events are sent
 * on to the single AdListener held in adListener. Callers set adListener first, then call
 * createBanner or createInterstitial and place or keep what comes back. Nothing is cached, so
 * every call builds and loads a fresh ad.
 */
package app.media;

import android.content.Context;
import android.view.View;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;

/**
 * Builds banners and interstitials of the network that an entry's placement names: "facebook"
 * takes the first id, any other placement the AdMob ad with the second id. Loads and closes
 * reach adListener.
 */
public class AdLoader {

    /**
     * Receives events in a form that does not depend on the SDK: a finished load and a dismissed
     * ad.
     */
    public interface AdListener {
        void onFailed();

        void onLoaded();

        void onClosed();
    }

    public boolean testMode;
    public String testDevice;
    public boolean secondTestMode;
    public String secondTestDevice;
    public AdListener adListener;

    /**
     * Returns a view that is already loading, which the caller must still add to a layout; the
     * placement match is case-sensitive, so "Facebook" goes to AdMob.
     */
    public View createBanner(Context context, String placementId, String firstId, String secondId) {
        if ("facebook".equals(placementId)) {
            com.facebook.ads.AdView banner = new com.facebook.ads.AdView(context, firstId);
            banner.setAdListener(facebookListener());
            banner.loadAd();
            return banner;
        }
        AdView banner = new AdView(context);
        banner.setAdUnitId(secondId);
        banner.setAdListener(admobListener());
        banner.loadAd();
        return banner;
    }

    /**
     * Returned as Object because the two SDK interstitial classes share no common type here;
     * callers cast according to the placement they passed.
     */
    public Object createInterstitial(Context context, String placementId, String firstId, String secondId) {
        if ("facebook".equals(placementId)) {
            InterstitialAd interstitial = new InterstitialAd(context, firstId);
            interstitial.setAdListener(facebookListener());
            interstitial.loadAd();
            return interstitial;
        }
        com.google.android.gms.ads.InterstitialAd interstitial =
                new com.google.android.gms.ads.InterstitialAd(context);
        interstitial.setAdUnitId(secondId);
        interstitial.setAdListener(admobListener());
        interstitial.loadAd();
        return interstitial;
    }

    /**
     * Builds a new bridge for each ad; it reads adListener when an event fires, not when the ad is
     * built.
     */
    private com.facebook.ads.AdListener facebookListener() {
        return new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adListener.onLoaded();
            }

            @Override
            public void onInterstitialDismissed() {
                adListener.onClosed();
            }
        };
    }

    private com.google.android.gms.ads.AdListener admobListener() {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adListener.onLoaded();
            }

            @Override
            public void onAdClosed() {
                adListener.onClosed();
            }
        };
    }
}
