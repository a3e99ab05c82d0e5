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
        api.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (MediaListFragment) main.g().b().get(0);
    }

    @After
    public void stop() {
        api.server.stop();
    }
}
