/*
 * Gives each main-screen test a fresh served folder, a stored token and a started MainActivity,
 * and stops the server afterwards; subclasses add files through api and reach the search list as
 * list.
 */
package me.obdador.muse;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import app.media.MediaListFragment;

/**
 * Test base: the stand-in API, signed in, and the main screen with its search list.
 */
public abstract class MainScreenTest {

    TestApi api;
    MainActivity main;
    MediaListFragment list;

    @Before
    public void start() throws Exception {
        api = new TestApi();
        // Runs before the activity is built, so the token is already stored when it starts.
        api.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (MediaListFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Searches the word and picks the item in the first row's menu. */
    void pickInFirstRow(String word, int itemId) throws InterruptedException {
        TestApi.search(main, word);
        TestApi.waitFor(() -> list.listView.getChildCount() > 0);
        TestApi.menu(list.listView.getChildAt(0), itemId);
    }

    @After
    public void stop() {
        api.server.stop();
    }
}
