/*
 * Robolectric tests of MainActivity's ads against a local TestApi server. They check which SDK
 * fills the banner for a given banner-front entry and how the banner and the content margin follow
 * pause, stop and resume. They also check how often the interstitial shows during searches, and
 * that a served config reaches the preferences and wins. Each test gets a fresh signed-in server
 * in start, which stop shuts down, and config is the same default preference store the app reads.
 */
package me.obdador.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    TestApi api;
    SharedPreferences config;

    @Before
    public void start() throws Exception {
        api = new TestApi();
        api.signIn();
        Context app = RuntimeEnvironment.getApplication();
        config = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stop() {
        api.server.stop();
    }

    /**
     * Reads the bottom margin of the content layout, which leaves room for a visible banner and
     * drops to 0 once the banner is hidden.
     */
    static int contentBottomMargin(MainActivity main) {
        return ((RelativeLayout.LayoutParams) main.findViewById(R.id.layout_content).getLayoutParams()).bottomMargin;
    }

    @Test
    public void bannerEntryShowsBannerUntilStop() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestApi.waitFor(() -> main.bannerLayout.getVisibility() == View.VISIBLE);
        assertTrue(main.bannerView instanceof com.facebook.ads.AdView);
        assertEquals(main.bannerLayout, main.bannerView.getParent());
        assertTrue(contentBottomMargin(main) > 2 * main._bannerPadding);
        controller.pause().stop();
        assertEquals(View.INVISIBLE, main.bannerLayout.getVisibility());
        assertEquals(0, contentBottomMargin(main));
    }

    @Test
    public void otherPlacementTakesAdmobBannerOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestApi.waitFor(() -> main.bannerLayout.getVisibility() == View.VISIBLE);
        // In the entry "other:x+y", placement "other" is not facebook, so after pause and resume
        // rebuild the banner, the AdMob banner with the second id, y, is expected.
        config.edit().putString("banner-front", "other:x+y").commit();
        controller.pause().resume();
        // Idling one second of main-looper time lets the posted banner work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("y", ((com.google.android.gms.ads.AdView) main.bannerView).adUnitId);
        assertEquals(main.bannerLayout, main.bannerView.getParent());
    }

    @Test
    public void bannerEntryWithoutColonShowsNone() throws Exception {
        // An entry without a colon must give no banner at all; the test first waits until the
        // interstitial has loaded.
        config.edit().putString("banner-front", "facebook").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApi.waitFor(() -> main.interstitialLoaded);
        assertNull(main.bannerView);
        assertEquals(View.INVISIBLE, main.bannerLayout.getVisibility());
    }

    @Test
    public void interstitialShowsOnLaterSearchOnlyOncePerMinute() throws Exception {
        api.file("song.mp3", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApi.waitFor(() -> main.interstitialLoaded);
        InterstitialAd first = (InterstitialAd) main.interstitialAd;
        TestApi.search(main, "song");
        // The first search after the load shows nothing and the second shows the loaded
        // interstitial once. After a replacement loads, a third search right away leaves it
        // unshown, because the clock has not moved a minute.
        assertEquals(0, first.shown);
        TestApi.search(main, "song");
        assertEquals(1, first.shown);
        TestApi.waitFor(() -> main.interstitialLoaded && main.interstitialAd != first);
        InterstitialAd next = (InterstitialAd) main.interstitialAd;
        TestApi.search(main, "song");
        assertEquals(0, next.shown);
    }

    @Test
    public void servedConfigIsStoredAndItsBannerWins() throws Exception {
        // The served config.json uses placement admob with ids first and second, so the resumed
        // banner must be an AdMob view with unit id second.
        Files.write(new File(api.folder, "config.json").toPath(),
                "{\"banner-front\":\"admob:first+second\",\"banner-rate\":3,\"interstitial-frequency\":4}"
                        .getBytes(StandardCharsets.UTF_8));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApi.waitFor(() -> config.contains("banner-front"));
        assertEquals(3, config.getInt("banner-rate", 0));
        assertEquals(4, config.getInt("interstitial-frequency", 0));

        controller.pause().resume();
        MainActivity main = controller.get();
        TestApi.waitFor(() -> main.bannerLoaded);
        assertEquals("second", ((com.google.android.gms.ads.AdView) main.bannerView).adUnitId);
        assertEquals(main.bannerLayout, main.bannerView.getParent());
    }
}
