/*
 * Runs the API server over a new temporary folder and points the stored api_url at it, then offers
 * the steps the screen tests share: sized files, sign-in through the authorize redirect, typing a
 * search, picking a row's menu item, pulling a list and waiting. Preferences are written with
 * commit, so they are stored before any activity built afterwards looks.
 */
package me.obdador.muse;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import server.ApiServer;

/**
 * Test helper: the stand-in web API on 127.0.0.1 over a temporary folder, with the app's
 * api_url pointed at it.
 */
public class TestApi {

    public final File folder;
    public final ApiServer server;
    public final String url;

    public TestApi() throws Exception {
        folder = Files.createTempDirectory("music").toFile();
        server = new ApiServer(folder);
        // The URL takes the port the server reports once started.
        server.start(0);
        url = "http://127.0.0.1:" + server.port() + "/";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("api_url", url).commit();
    }

    /** A file of the given size in the served folder. */
    public File file(String name, long size) throws Exception {
        File file = new File(folder, name);
        // rw creates the file if missing, and setLength makes it exactly size bytes, so reusing a
        // name resizes that file; no content is written.
        try (RandomAccessFile output = new RandomAccessFile(file, "rw")) {
            output.setLength(size);
        }
        return file;
    }

    /** Signs in at the server as its sign-in page would, and stores the token. */
    public String signIn() throws Exception {
        // The greedy pattern drops everything up to the last oauth_token=, leaving the token.
        String token = redirect().replaceAll(".*oauth_token=", "");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("oauth_token", token).commit();
        return token;
    }

    /** Where the sign-in page sends the browser. */
    public String redirect() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "oauth/authorize").openConnection();
        // Not following the redirect leaves its Location header readable on this response.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        // Location is taken to begin with a slash, dropped because url ends in one; with no
        // Location header this throws NullPointerException.
        return url + location.substring(1);
    }

    /** Types the word in the toolbar field and presses the keyboard's search action. */
    public static void search(MainActivity main, String word) {
        EditText field = main.findViewById(R.id.search_text);
        field.setText(word);
        // onEditorAction runs the field's editor-action listener as the keyboard key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens a row's menu with its button and picks the item. */
    public static void menu(View row, int itemId) {
        row.findViewById(R.id.media_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener gets the item directly; an id not in the menu passes null.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Pulls the list down by hand. */
    public static void pull(SwipeRefreshLayout layout) {
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 to 400, 390 px, far past the 64 dp SwipeRefreshLayout needs; all events
        // share one down time.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 10, step[1], 0));
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs main-looper tasks due within 10 ms of looper time, then sleeps 5 ms so
        // other threads get real time; after 1001 rounds, about 10 s of looper time, it fails.
        for (int round = 0; !condition.getAsBoolean(); round++) {
            if (round > 1000) {
                throw new AssertionError("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Fails unless the timer was cancelled, so that its thread has ended. */
    public static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException on a cancelled timer; on a live one it
        // succeeds and the assertion fails.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override public void run() { }
        }, 0));
    }
}
