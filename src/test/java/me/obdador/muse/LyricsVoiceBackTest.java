/*
 * Drives the main screen through a row's lyrics action, voice search, the back key and the storage
 * permission answer, checking what each starts, shows or stores. Started activities and toasts are
 * read back from Robolectric shadows; only the lyrics test goes on to build SearchActivity from
 * the captured intent.
 */
package me.obdador.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LyricsVoiceBackTest extends MainScreenTest {

    @Test
    public void lyricsOpensWebSearchForTheRowAndBackCloses() throws Exception {
        api.file("Alpha Song.mp3", 10);
        // The lower-case word still finds "Alpha Song.mp3"; the lyrics item is expected to start
        // SearchActivity.
        pickInFirstRow("alpha", R.id.action_lyrics);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity lyrics = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        WebView web = lyrics.findViewById(R.id.web);
        // The query is lyrics plus the whole file name, extension kept, with spaces as plus signs:
        // "Alpha Song.mp3" gives lyrics+Alpha+Song.mp3.
        assertEquals("https://www.google.com/search?q=lyrics+Alpha+Song.mp3&sourceid=chrome-mobile&ie=UTF-8&hl=en",
                shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.google.com/next", null);
        assertEquals(View.VISIBLE, lyrics.findViewById(R.id.indicator).getVisibility());

        // Even with history to go back to, Back must finish the screen and never call goBack.
        shadowOf(web).setCanGoBack(true);
        lyrics.onBackPressed();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(lyrics.isFinishing());
    }

    @Test
    public void voiceResultFillsFieldAndSearches() throws Exception {
        api.file("Alpha Song.mp3", 10);
        main.findViewById(R.id.fab_menu).performClick();
        // The shadow keeps the speech request's intent so that results can be answered to it.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        // An empty sole alternative must leave list.query empty.
        Intent empty = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("")));
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, empty);
        assertEquals("", list.query);

        // Of several alternatives only the first, "alpha", fills the field, and its search finds
        // the one matching file.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("alpha", "alfa")));
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals("alpha", ((EditText) main.findViewById(R.id.search_text)).getText().toString());
        TestApi.waitFor(() -> list.results.size() == 1);
    }

    @Test
    public void voiceWithoutRecognizerSaysNotSupported() {
        // With activity checking on, starting an intent that no activity resolves throws; no
        // speech recognizer is registered, so the screen is expected to toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.fab_menu).performClick();
        assertEquals("Speech input is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        main.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        // Moving quitTime into the past makes the next press count as a first press again, so the
        // process survives; the press right after it then quits.
        main.quitTime = System.currentTimeMillis() - 1;
        main.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void permissionAnswerSetsWritePermission() {
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with a granted answer sets the flag and toasts; a denied answer clears it
        // again.
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(main.getWritePermission());
        assertEquals("Storage permission allowed", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(main.getWritePermission());
        assertEquals("Storage permission is needed to download", ShadowToast.getTextOfLatestToast());
    }
}
