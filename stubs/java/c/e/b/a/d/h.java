/*
 * Stand-in for the AdMob interstitial (an ad service, not rebuilt here): a load reports
 * "loaded" at once and a show, through field a, reports "closed", with no network.
 */
package c.e.b.a.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class h {

    /** Shows the ad. */
    public class Display {
        public void a() {
            shown++;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdClosed());
        }
    }

    public final Context context;
    public final Display a = new Display();
    public String adUnitId;
    public AdListener listener;
    public int shown;

    public h(Context context) {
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
}
