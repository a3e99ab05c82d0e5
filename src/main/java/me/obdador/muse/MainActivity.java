/*
 * Runs a two-page media screen: a search page and a favorites page in a ViewPager, driven by a
 * toolbar search field, voice input and a floating menu button. It also exposes a MediaPlayer,
 * seek bar, timer and web view to other classes through getters. onCreate builds the bottom banner
 * container, registers a broadcast receiver for query results, wires the player and seek bar,
 * creates the local SQLite table, the tabs and the toolbar, then asks for storage permission.
 * onResume passes the web view to MediaUrls, starts a throttled config fetch and requests fresh
 * banner and interstitial ads, picking placements from comma-separated lists. Most methods wrap
 * their work in try/catch blocks that print and swallow exceptions, so a failure in one step
 * leaves later steps running.
 */
package me.obdador.muse;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.media.AdLoader;
import app.media.ConfigCallback;
import app.media.ConfigTask;
import app.media.MainClickListener;
import app.media.MediaListFragment;
import app.media.StarFragment;
import app.media.Tracer;
import app.media.model.MediaUrls;
import app.media.model.TabEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class MainActivity extends AppCompatActivity {

    /**
     * Registered in onCreate for the "query_result" action and unregistered in onDestroy. It reads
     * an extra with the same key and shows a short toast only for the two states it knows,
     * returning silently for any other value or when the extra is absent.
     */
    public class QueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Tracer.trace();

            try {

                if (null != intent.getStringExtra("query_result")) {

                    String message;

                    String queryState = intent.getStringExtra("query_result");

                    switch (queryState) {

                        case "OAUTH_ERROR":
                            message = getString(R.string.massage_oauth_failed);
                            break;

                        case "time_out":
                            message = getString(R.string.message_server_timeout);
                            break;

                        default: return;
                    }

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code that links the startActivityForResult call in promptSpeechInput to its branch
     * in onActivityResult.
     */
    private static final int QUERY_SPEECH = 100;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_STORAGE = 1;

    /**
     * Tab descriptors filled by addDefaultTabs through addTab. initTabs reads their titles once
     * when it builds the pager, so entries added later do not change the page count.
     */
    public List<TabEntry> tabs = new ArrayList<TabEntry>();
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Created in onCreate and cancelled in onDestroy; nothing in this class schedules work on it,
     * and other classes reach it through getTimer.
     */
    public Timer timer;
    public SeekBar seekBar;
    public WebView operatorView;
    public MediaPlayer mediaPlayer;

    public QueryReceiver queryReceiver;

    /**
     * Pixel values: the padding above and below the banner, the fallback banner height used before
     * the banner view is measured, and the delay in milliseconds before the slide-in animation
     * starts.
     */
    public int _bannerPadding = 10;
    public int _bannerHeight = 100;
    public int _bannerDelay = 250;
    public View bannerView;
    public RelativeLayout outlineLayout;
    public LinearLayout bannerLayout;
    public LinearLayout contentLayout;

    /**
     * Set by the banner listener's onLoaded and cleared by loadBanner and onFailed. onResume calls
     * showBanner only while this is true and a banner view exists.
     */
    public boolean bannerLoaded = false;
    public boolean interstitialLoaded = false;
    /**
     * Holds whichever interstitial object AdLoader.createInterstitial returned. It is typed as
     * Object because showInterstitial tests it against both ad SDK interstitial classes before
     * showing it.
     */
    public Object interstitialAd;
    /**
     * Wall-clock deadlines in milliseconds. fetchConfig, the back-press quit window and
     * showInterstitial each compare System.currentTimeMillis against one of these and push it
     * forward when they act.
     */
    public long nxtCheckBannerTime = 0;
    public long quitTime = 0;
    public long nxtInterstitialTime = 0;

    /**
     * Becomes true when the storage permission is already held or is granted; other classes read
     * it through getWritePermission.
     */
    public boolean writePermission = false;
    public String searchWord = "";
    /**
     * Set by other classes through setFavoriteStatus. Selecting the second tab refreshes the
     * favorites fragments only while this is true, and every tab selection resets it to false.
     */
    public boolean favoriteStatus = false;

    /** getter */
    public final List<String> getTabTitles () {

        Tracer.trace();
        // Builds a new list on each call, so callers can change the result without touching tabs.
        List<String> buffer = new ArrayList<>();

        try {

            for (TabEntry entry : tabs) {
                buffer.add(entry.title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /** getter */
    public String getSearchWord () {

        Tracer.trace();

        // Reads the toolbar field directly rather than the searchWord field, so it reflects
        // whatever is typed, trimmed of surrounding spaces, even before a search action runs.
        return ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
    }

    /** getter */
    public boolean getFavoriteStatus () {

        return favoriteStatus;
    }

    /** getter */
    public MediaPlayer getMediaPlayer () {

        return mediaPlayer;
    }

    /** getter */
    public WebView getOperatorView () {

        return operatorView;
    }

    /** getter */
    public SeekBar getSeekBar () {

        return seekBar;
    }

    /** getter */
    public Timer getTimer () {

        return timer;
    }

    /** getter */
    public boolean getWritePermission () {

        return writePermission;
    }

    @Override
    public void onBackPressed () {

        try {

            // The first press opens a two-second window and shows a hint; a second press before
            // quitTime passes calls AppQuitter.quit. Example: a press at t=10000 sets quitTime to
            // 12000; a press at 11500 quits, while one at 12500 opens a new window.
            if (quitTime < System.currentTimeMillis()) {

                quitTime = System.currentTimeMillis() + (1000 * 2);

                Toast.makeText(this, R.string.message_quitback, Toast.LENGTH_SHORT).show();
            }
            else if (quitTime >= System.currentTimeMillis()) {
                AppQuitter.quit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // Android requires window features to be requested before setContentView, so these
            // calls must stay ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_main);

            // Put a banner on the bottom:
            outlineLayout = findViewById(R.id.layout_outline);

            // The banner container is built in code and pinned to the bottom of the outline
            // layout; it stays invisible until showBanner runs.
            bannerLayout = new LinearLayout(this);
            bannerLayout.setVisibility(View.INVISIBLE);
            bannerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.banner_background));
            bannerLayout.setOrientation(LinearLayout.VERTICAL);
            bannerLayout.setPadding(0, _bannerPadding, 0, _bannerPadding);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            outlineLayout.addView(bannerLayout, layoutParams);

            // Registered for the whole life of the activity; onDestroy unregisters it.
            queryReceiver = new QueryReceiver();
            IntentFilter queryFilter = new IntentFilter("query_result");
            registerReceiver(queryReceiver, queryFilter);

            operatorView = findViewById(R.id.operator_webview);

            // Connect control objects:
            LinearLayout controlLayout = findViewById(R.id.control_layout);

            // One player serves the whole activity. onPause pauses it, and onDestroy releases it
            // and sets the field to null, so callers of getMediaPlayer must handle null after
            // destruction.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Returning true marks the error as handled, so the completion listener is not called.
            // The player is stopped and reset to idle, so it needs a new data source and prepare
            // before it can play again.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError (MediaPlayer player, int errorCode, int whatCode) {

                    player.stop();
                    player.reset();

                    Toast.makeText(getApplicationContext(), getString(R.string.message_retried),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate (MediaPlayer player, int percent) {
                }
            });

            this.timer = new Timer();

            seekBar = findViewById(R.id.control_seekbar);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Seek bar progress is in seconds and seekTo takes milliseconds, so progress
                    // 90 seeks to 90000 ms. Programmatic updates (fromUser false) and moves made
                    // while paused do not seek.
                    if (mediaPlayer.isPlaying() && fromUser) {
                        mediaPlayer.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch (SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch (SeekBar seekBar) {
                }
            });

            // Init database & tables:
            Tracer.trace();

            try {

                // Opens or creates the private database and makes sure its table exists, with star
                // as the auto-incrementing primary key. The handle is closed at once, so later
                // users must open the database again.
                SQLiteDatabase database = openOrCreateDatabase("cube", MODE_PRIVATE, null);
                database.execSQL("CREATE TABLE IF NOT EXISTS cube (star INTEGER PRIMARY KEY AUTOINCREMENT, guno INTEGER, guid VARCHAR(256), name VARCHAR(256), link VARCHAR(256), text VARCHAR(256), title VARCHAR(256), author VARCHAR(256), thumbUrl VARCHAR(256), size VARCHAR(256), duration VARCHAR(256) );");
                database.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Initialize tabs:
            Tracer.trace();

            try {

                addDefaultTabs();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Initialize action bar items:
            initActionBar();

            // Initialize action menu items:
            Tracer.trace();

            try {

                ((FloatingActionButton) findViewById(R.id.fab_menu)).setOnClickListener(
                        new MainClickListener(this));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ask user for external storage permission:
            requestWritePermission();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Only a speech result with RESULT_OK and non-null data goes further; a cancelled
            // recognition leaves the search field unchanged.
            if (QUERY_SPEECH == requestCode && RESULT_OK == resultCode && null != data) {

                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);

                // Takes the first recognition result. A missing or empty list throws here, and the
                // catch below handles it.
                searchWord = result.get(0);

                EditText text = findViewById(R.id.search_text);
                text.setText(searchWord);

                // The recognized text is shown in the field even when empty, but a search runs
                // only for non-empty text.
                if (!searchWord.isEmpty()) {

                    runSearch();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy () {

        super.onDestroy();

        try {

            // Stopping and releasing frees the native player; nulling the field lets onPause and
            // getMediaPlayer callers see that it is gone.
            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // The Timer's thread would otherwise outlive this activity.
            if (timer != null) {
                timer.cancel();
            }

            unregisterReceiver(queryReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause () {

        super.onPause();

        try {

            // Pauses instead of stopping, so the prepared source and position are kept while the
            // activity is in the background.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                mediaPlayer.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
    @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (PERMISSION_STORAGE == requestCode) {

            try {

                String message;

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 &&
                        PackageManager.PERMISSION_GRANTED == grantResults[0]) {

                    writePermission = true;

                    message = getString(R.string.message_permission_allowed);
                } else {

                    writePermission = false;

                    message = getString(R.string.message_permission_disallowed);

                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume () {

        super.onResume();

        try {

            // Hands MediaUrls the web view found in onCreate, on every resume.
            MediaUrls.getGoogleOAuth(getApplicationContext(), operatorView);

            // Shows a banner left from an earlier load; loadBanner, two steps later, hides it and
            // clears bannerLoaded before requesting a new one.
            if (bannerLoaded && bannerView != null) {

                showBanner();
            }

            // fetchConfig limits itself to one run per 30 seconds, so quick pause and resume
            // cycles do not repeat the request.
            fetchConfig(getApplicationContext());

            loadBanner(getApplicationContext());

            loadInterstitial(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop () {

        super.onStop();

        try {

            // Removes the content's bottom margin and hides the banner container once the activity
            // is no longer visible.
            hideBanner();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any current banner and picks one entry from the "banner-front" preference, or from the
     * banner_front string resource when that preference is absent. It parses the entry into a
     * placement id and two ids, then asks AdLoader for a new banner view. The listener attaches
     * the view when it loads and shows it 640 ms later; on failure it removes the view and hides
     * the container.
     */
    public final void loadBanner (Context context) {

        try {

            hideBanner();

            bannerLoaded = false;

            if (null != bannerView) {
                bannerLayout.removeView(bannerView);
            }

            // Each call builds a fresh AdLoader with both test modes off; its listener writes back
            // into this activity's banner fields.
            AdLoader adLoader = new AdLoader();
            adLoader.testMode = false;
            adLoader.testDevice = "TEST_DEVICE_ID_PLACEHOLDER";
            adLoader.secondTestMode = false;
            adLoader.secondTestDevice = "TEST_DEVICE_UUID_PLACEHOLDER";

            adLoader.adListener = new AdLoader.AdListener() {

                @Override
                public void onFailed () {

                    if (null != bannerView) {
                        bannerLayout.removeView(bannerView);
                    }

                    bannerLoaded = false;

                    hideBanner();
                }

                @Override
                public void onLoaded () {

                    // Keeps the view from being added twice if onLoaded fires while it is still
                    // attached.
                    if (null == bannerView.getParent()) {
                        bannerLayout.addView(bannerView);
                    }

                    bannerLoaded = true;

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run () {
                            showBanner();
                        }

                    }, 640);
                }

                @Override
                public void onClosed () {
                }
            };

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            String bannerFrontList = preferences.getString("banner-front", null);

            if (null == bannerFrontList) {
                bannerFrontList = context.getString(R.string.banner_front);
            }

            String bannerFront;
            // An entry is picked uniformly: with three comma-separated entries, Math.random() * 3
            // floors to 0, 1 or 2. A value without commas is used as it stands, untrimmed.
            if (!bannerFrontList.contains(",")) {
                bannerFront = bannerFrontList;
            }
            else {

                String[] bannerFronts = bannerFrontList.split(",");
                int bannerIndex = (int) Math.floor(Math.random() * bannerFronts.length);
                bannerFront = bannerFronts[bannerIndex].trim();
            }

            // An entry reads "placement:first+second".
            String bannerPlacementId = "";
            String jumps = "";

            if (bannerFront.contains(":")) {
                String[] hurdles = bannerFront.split(":", 2);
                bannerPlacementId = hurdles[0].trim();
                jumps = hurdles[1].trim();
            }

            // Without a colon, or with either side blank after trimming, no banner is requested
            // and the container is hidden instead.
            boolean allowBannerFront = !"".equals(bannerPlacementId) && !"".equals(jumps);

            String bannerFacebook = jumps;
            String bannerAdmob = jumps;

            // When jumps has no plus sign, split returns one element: the first id gets the
            // trimmed text, jmps[1] throws and is caught, and the second id keeps its earlier
            // value. So "p:abc" gives "abc" for both ids, while "p:a+b" gives "a" and "b".
            try {
                String[] jmps = jumps.split("\\+");
                bannerFacebook = jmps[0].trim();
                bannerAdmob = jmps[1].trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (allowBannerFront) {

                bannerView = adLoader.createBanner(context, bannerPlacementId, bannerFacebook, bannerAdmob);

            } else {
                hideBanner();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same selection and parsing as loadBanner but reads only the interstitial_front
     * string resource, not preferences. The listener only tracks interstitialLoaded, except
     * onClosed, which clears the ad and calls this method again, so a new interstitial is
     * requested after each one is dismissed.
     */
    public final void loadInterstitial (Context context) {

        try {

            interstitialLoaded = false;

            if (null != interstitialAd) {
                interstitialAd = null;
            }

            AdLoader adLoader = new AdLoader();
            adLoader.testMode = false;
            adLoader.testDevice = "TEST_DEVICE_ID_PLACEHOLDER";
            adLoader.secondTestMode = false;
            adLoader.secondTestDevice = "TEST_DEVICE_UUID_PLACEHOLDER";

            adLoader.adListener = new AdLoader.AdListener() {

                @Override
                public void onFailed () {

                    interstitialLoaded = false;
                }

                @Override
                public void onLoaded () {

                    interstitialLoaded = true;
                }

                @Override
                public void onClosed () {

                    interstitialAd = null;
                    interstitialLoaded = false;

                    loadInterstitial(getApplicationContext());
                }
            };

            String interstitialFrontList = context.getString(R.string.interstitial_front);

            String interstitialFront;
            if (!interstitialFrontList.contains(",")) {
                interstitialFront = interstitialFrontList;
            }
            else {

                String[] interstitialFronts = interstitialFrontList.split(",");
                int interstitialIndex = (int) Math.floor(Math.random() * interstitialFronts.length);
                interstitialFront = interstitialFronts[interstitialIndex].trim();
            }

            // An entry reads "placement:first+second".
            String interstitialPlacementId = "";
            String jumps = "";

            if (interstitialFront.contains(":")) {
                String[] leadOut = interstitialFront.split(":", 2);
                interstitialPlacementId = leadOut[0].trim();
                jumps = leadOut[1].trim();
            }

            boolean allowInterstitialFront = !"".equals(interstitialPlacementId) && !"".equals(jumps);

            String interstitialFacebook = jumps;
            String interstitialAdmob = jumps;

            try {
                String[] jmps = jumps.split("\\+");
                interstitialFacebook = jmps[0].trim();
                interstitialAdmob = jmps[1].trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When no entry is usable, interstitialAd stays null and showInterstitial shows
            // nothing.
            if (allowInterstitialFront) {

                interstitialAd = adLoader.createInterstitial(context, interstitialPlacementId, interstitialFacebook, interstitialAdmob);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loaded interstitial at most once a minute, and only on some calls when the frequency
     * is above one.
     */
    public void showInterstitial (Context context) {

        Tracer.trace();

        if (System.currentTimeMillis() <= nxtInterstitialTime) {
            return;
        }

        // The next allowed time is set before the frequency roll and before the loaded check, so a
        // call that shows nothing still blocks the next minute.
        nxtInterstitialTime = System.currentTimeMillis() + (1000 * 60);

        try {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Defaults to 1. A frequency of 1 or less always plays. For 3, playInt is 0, 1 or 2
            // and only 0 skips, so two of three eligible calls show an ad.
            int interstitialFrequency = preferences.getInt("interstitial-frequency", 1);

            boolean playInterstitial = false;

            int playInt = (int) Math.floor(Math.random() * interstitialFrequency);

            if (1 < interstitialFrequency && 1 > playInt) {
                playInterstitial = false;
            } else {
                playInterstitial = true;
            }

            if (!playInterstitial) {
                return;
            }

            // Each SDK type is checked with isInstance, so any other object stored in
            // interstitialAd is never shown.
            if (interstitialLoaded && null != interstitialAd) {

                if (InterstitialAd.class.isInstance(interstitialAd)) {

                    InterstitialAd adObject = (InterstitialAd) interstitialAd;

                    adObject.show();
                }

                if (com.google.android.gms.ads.InterstitialAd.class.isInstance(interstitialAd)) {

                    com.google.android.gms.ads.InterstitialAd adObject =
                            (com.google.android.gms.ads.InterstitialAd) interstitialAd;

                    adObject.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fetchConfig (Context context) {

        Tracer.trace();

        if (System.currentTimeMillis() <= nxtCheckBannerTime) {
            return;
        }

        // The deadline is set before the task starts, so even a failed start waits the full 30
        // seconds.
        nxtCheckBannerTime = System.currentTimeMillis() + (1000 * 30);

        try {

            ConfigCallback callback = new ConfigCallback();

            try {

                ConfigTask task = new ConfigTask(callback, context);
                task.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the toolbar title with the toolbar_search layout. The search field exists only
     * after setCustomView, so the lookup below must follow it.
     */
    public final void initActionBar () {

        try {

            Toolbar mainBar = findViewById(R.id.controll_toolbar);
            mainBar.setPadding(0, 0, 0, 0);
            mainBar.setContentInsetsAbsolute(0,0);
            setSupportActionBar(mainBar);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            getSupportActionBar().setCustomView(R.layout.toolbar_search);

            final EditText searchText = findViewById(R.id.search_text);

            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction (TextView editText, int id, KeyEvent event) {

                    Tracer.trace();

                    // Only send and search IME actions are consumed; other actions return false so
                    // the default editor handling still runs. An empty query hides the keyboard
                    // and consumes the action without searching.
                    if (EditorInfo.IME_ACTION_SEND == id || EditorInfo.IME_ACTION_SEARCH == id) {

                        hideKeyboard(editText);

                        searchWord = searchText.getText().toString().trim();

                        if (!searchWord.isEmpty()) {

                            runSearch();
                        }
                        return true;
                    }

                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the first page before reloading so the results are visible. Every added
     * MediaListFragment held by the fragment manager is reloaded.
     */
    public final void runSearch () {

        try {

            viewPager.setCurrentItem(0);

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragments) {

                // Only MediaListFragment instances that are added are reloaded; other fragments are
                // left alone.
                if (MediaListFragment.class.isInstance(fragment) && fragment.isAdded()) {

                    MediaListFragment listFragment = (MediaListFragment) fragment;
                    listFragment.reload();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes every added StarFragment, rebuilding its views before its data. The tab listener
     * calls this only while favoriteStatus is set.
     */
    public final void refreshFavoriteFragments () {

        try {

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragments) {

                if (StarFragment.class.isInstance(fragment) && fragment.isAdded()) {

                    StarFragment favoriteFragment = (StarFragment) fragment;

                    Tracer.trace();

                    favoriteFragment.reloadViews();

                    favoriteFragment.refresh();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system speech recognizer for free-form input in the device language; the result
     * arrives in onActivityResult under QUERY_SPEECH. If no activity handles the intent,
     * startActivityForResult throws and the user sees a not-supported toast.
     */
    public final void promptSpeechInput () {

        Tracer.trace();

        Intent inputIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        inputIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        inputIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toLanguageTag());

        try {
            startActivityForResult(inputIntent, QUERY_SPEECH);
        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(getApplicationContext(), getString(R.string.message_speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The view must be attached to a window, because its window token tells the input method
     * manager which keyboard to hide.
     */
    public final void hideKeyboard (View view) {

        try {

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);

            if (null != inputManager) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the content full height with no margin again. The container is made invisible rather
     * than gone, and the banner view stays inside it.
     */
    public final void hideBanner () {

        try {

            contentLayout = findViewById(R.id.layout_content);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(layoutParams);

            bannerLayout.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reserves room under the content for the banner, then slides the banner up into place.
     */
    public final void showBanner () {

        try {

            int checkBannerHeight = bannerView.getHeight();
            // Before layout, getHeight returns 0, so the 100 px default applies: margin = 100 + 2
            // × 10 = 120 px. A measured 50 px banner gives 70 px.
            if (1 > checkBannerHeight) {
                checkBannerHeight = _bannerHeight;
            }

            int marginBottom = 0;
            if (checkBannerHeight > 0) {
                marginBottom = checkBannerHeight + (_bannerPadding * 2);
            }

            contentLayout = findViewById(R.id.layout_content);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, marginBottom);
            contentLayout.setLayoutParams(layoutParams);

            // The banner starts below its slot; after _bannerDelay ms it animates to translationY
            // 0 and full alpha over 520 ms.
            bannerView.setY(bannerView.getHeight() + (_bannerHeight * 2));
            bannerLayout.setVisibility(View.VISIBLE);

            bannerView.animate().translationY(bannerView.getHeight() + (_bannerHeight * 2));

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    bannerView.animate().alpha(1.0f).translationY(0f).setDuration(520)
                            .setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    super.onAnimationEnd(animation);
                                }
                            });
                }

            }, _bannerDelay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the first entry becomes the search page and the second the favorites page,
     * matching positions 0 and 1 in the adapter built by initTabs.
     */
    public final void addDefaultTabs () {

        try {

            TabEntry itemSearch = new TabEntry();

            itemSearch.title = getString(R.string.tabs_search);

            addTab(itemSearch);

            TabEntry itemFavorite = new TabEntry();

            itemFavorite.title = getString(R.string.tabs_favorites);

            addTab(itemFavorite);

            initTabs();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initTabs () {

        try {

            // Titles are captured once; getCount and getPageTitle both read this snapshot.
            final List<String> tabList = getTabTitles();

            tabLayout = findViewById(R.id.controll_tabs);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabReselected (TabLayout.Tab tabItem) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tabItem) {

                    Tracer.trace();

                    // Position 1 is the favorites page.
                    if (1 == tabItem.getPosition() && getFavoriteStatus()) {

                        refreshFavoriteFragments();
                    }

                    setFavoriteStatus(false);
                }

                @Override
                public void onTabUnselected (TabLayout.Tab tabItem) {
                }
            });

            viewPager = findViewById(R.id.content_pages);

            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
            // getItem creates a MediaListFragment for position 0 and a StarFragment for every
            // other position.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                @Override
                public int getCount () {
                    return tabList.size();
                }

                @Override
                public Fragment getItem (int position) {
                    return 0 == position ? new MediaListFragment() : new StarFragment();
                }

                @Override
                public CharSequence getPageTitle (int position) {
                    return tabList.get(position);
                }
            });

            // Links tabs and pages, so selecting a tab changes the page and each tab label comes
            // from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only before initTabs runs, because the pager adapter keeps a snapshot of the
     * titles.
     */
    public final void addTab (TabEntry tabEntry) {

        try {

            tabs.add(tabEntry);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** setter */
    public void setFavoriteStatus (boolean status) {

        favoriteStatus = status;
    }

    /**
     * The indicator hides itself after 3.2 seconds whether or not loading has finished;
     * hideIndicator can also hide it sooner.
     */
    public void showLoadingIndicator () {

        try {

            Tracer.trace();

            findViewById(R.id.indicator).setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideIndicator();
                }

            }, 3200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideIndicator () {

        Tracer.trace();

        findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
    }

    public void requestWritePermission () {

        try {

            // Runtime permission checks exist from API 23. The answer to requestPermissions comes
            // later in onRequestPermissionsResult, which sets writePermission.
            if (android.os.Build.VERSION_CODES.M <= android.os.Build.VERSION.SDK_INT) {

                if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    writePermission = true;

                } else {

                    requestPermissions(
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_STORAGE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
