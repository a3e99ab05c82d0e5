/*
 * Plays media from the search list and the favorites tab against Robolectric's MediaPlayer shadow,
 * and checks favorites paging, refresh and delete against the cube database. Each test builds its
 * own MainActivity after adding files or rows; playable must run for an item before its row is
 * tapped, so that the shadow player knows the stream's length.
 */
package me.obdador.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;

import app.util.ViewFinder;

import app.media.model.AmuseData;
import app.media.model.MediaItem;
import app.media.model.MediaUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import app.media.MediaListFragment;
import app.media.StarFragment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    TestApi api;

    @Before
    public void start() throws Exception {
        api = new TestApi();
        api.signIn();
    }

    @After
    public void stop() {
        api.server.stop();
    }

    /** Gives the player the media info of an item's stream, as a device would find it. */
    void playable(MainActivity main, String id) {
        // The shadow prepares only data sources it has media info for; the key here is the item's
        // resolved media URL.
        String url = MediaUrls.resolveUrl(ViewFinder.buildMediaUrl(main, id), main);
        // A 215400 ms duration with no preparation delay, so preparing finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(215400, 0));
    }

    static void tap(ListView list, int position) {
        // getChildAt counts visible children only, so the adapter position is shifted by the first
        // visible one.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void searchRowPlaysPausesResumesAndSeeks() throws Exception {
        for (int index = 0; index < 20; index++) {
            api.file("song " + index + ".mp3", 1024);
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        MediaListFragment list = (MediaListFragment) main.getSupportFragmentManager().getFragments().get(0);
        TestApi.search(main, "song");
        TestApi.waitFor(() -> list.listView.getChildCount() > 0);
        playable(main, list.results.get(0).id);
        MediaPlayer player = main.getMediaPlayer();

        tap(list.listView, 0);
        TestApi.waitFor(player::isPlaying);
        assertEquals(AmuseData.AMUSE_STATUS_PLAY, list.results.get(0).isPlaying);
        SeekBar seekBar = main.getSeekBar();
        // 215400 ms gives a maximum of 215, so the bar counts whole seconds.
        assertEquals(215, seekBar.getMax());
        // A user move to 90 must seek to 90 s, that is 90000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90, true);
        TestApi.waitFor(() -> player.getCurrentPosition() >= 90000);

        // Tapping the playing row pauses it and tapping again resumes, the row's status following
        // each time.
        tap(list.listView, 0);
        assertFalse(player.isPlaying());
        assertEquals(AmuseData.AMUSE_STATUS_PAUSE, list.results.get(0).isPlaying);
        tap(list.listView, 0);
        assertTrue(player.isPlaying());
        assertEquals(AmuseData.AMUSE_STATUS_PLAY, list.results.get(0).isPlaying);

        // Row 19 was never given media info and is expected to return false.
        assertFalse(list.resultAdapter.clickMedia(19));
        Timer timer = list.timer;
        screen.destroy();
        TestApi.assertCancelled(timer);
    }

    @Test
    public void favoriteFromSearchShowsInFavoritesTabAndPlays() throws Exception {
        // 3670016 bytes is 3.5 × 1048576, expected below as "3.5 MB".
        api.file("Alpha Song.mp3", 3670016);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        MediaListFragment list = (MediaListFragment) main.getSupportFragmentManager().getFragments().get(0);
        StarFragment stars = (StarFragment) main.getSupportFragmentManager().getFragments().get(1);
        TestApi.search(main, "song");
        TestApi.waitFor(() -> list.listView.getChildCount() > 0);
        TestApi.menu(list.listView.getChildAt(0), R.id.action_favorite);
        // The favorites list is expected to stay empty until its tab is selected.
        assertEquals(0, stars.items.size());

        TabLayout tabs = main.findViewById(R.id.controll_tabs);
        tabs.getChildAt(1).performClick();
        assertEquals(1, stars.items.size());
        assertEquals("Alpha Song", stars.items.get(0).name);
        assertEquals("3.5 MB", stars.items.get(0).size);

        TestApi.waitFor(() -> stars.listView.getChildCount() > 0);
        playable(main, stars.items.get(0).id);
        tap(stars.listView, 0);
        TestApi.waitFor(main.getMediaPlayer()::isPlaying);
        assertEquals(AmuseData.AMUSE_STATUS_PLAY, stars.items.get(0).status);
        Timer timer = stars.timer;
        // Pulling refreshes the list, so the test waits for rows again before opening a menu.
        TestApi.pull(stars.swipeRefresh);
        TestApi.waitFor(() -> stars.listView.getChildCount() > 0);

        TestApi.menu(stars.listView.getChildAt(0), R.id.action_lyrics);
        assertEquals("Alpha Song", shadowOf(main).getNextStartedActivity().getStringExtra("extra-data"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApi.menu(stars.listView.getChildAt(0), R.id.action_download);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The download carries the media URL as built, without the resolveUrl step that playable
        // uses.
        assertEquals(ViewFinder.buildMediaUrl(main, stars.items.get(0).id), download.getStringExtra("REQUEST_URL"));
        screen.destroy();
        TestApi.assertCancelled(timer);
    }

    @Test
    public void favoritesPageRefreshAndDelete() throws Exception {
        // A first activity is built only to open the cube database; the inserts rely on its setup
        // having created the table.
        SQLiteDatabase database = Robolectric.buildActivity(MainActivity.class).setup().get()
                .openOrCreateDatabase("cube", 0, null);
        for (int index = 1; index <= 25; index++) {
            // 25 rows, song 1 to song 25 with ids id1 to id25, all with guno 0.
            database.execSQL("INSERT INTO cube (guno, guid, name, size) VALUES (0, ?, ?, '1 MB')",
                    new Object[] {"id" + index, "song " + index});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StarFragment stars = (StarFragment) main.getSupportFragmentManager().getFragments().get(1);
        // Selecting the page loads the first 20 rows, last inserted first, so song 25 leads.
        main.viewPager.setCurrentItem(1);
        assertEquals(20, stars.items.size());
        assertEquals("song 25", stars.items.get(0).name);

        TestApi.waitFor(() -> stars.listView.getChildCount() > 0);
        // Selecting row 19, the last of the page, is expected to append the remaining 5.
        stars.listView.setSelection(19);
        TestApi.waitFor(() -> stars.items.size() == 25);
        Set<Integer> seen = new HashSet<>();
        // star must differ across all 25 items, so the second page repeats no row of the first.
        for (MediaItem item : stars.items) {
            assertTrue(seen.add(item.star));
        }
        assertEquals("song 1", stars.items.get(24).name);

        // The pull only starts when the list cannot scroll up, so the list is brought back to the
        // top first.
        stars.listView.setSelection(0);
        TestApi.waitFor(() -> stars.listView.getFirstVisiblePosition() == 0);
        TestApi.pull(stars.swipeRefresh);
        assertEquals(20, stars.items.size());

        TestApi.waitFor(() -> stars.listView.getChildCount() > 0);
        // Deleting the top row, song 25, removes it from the list and the table: 25 rows become
        // 24.
        TestApi.menu(stars.listView.getChildAt(0), R.id.action_delete);
        assertEquals("song 24", stars.items.get(0).name);
        assertEquals(24, DatabaseUtils.longForQuery(database, "SELECT count(*) FROM cube", null));
        database.close();
    }
}
