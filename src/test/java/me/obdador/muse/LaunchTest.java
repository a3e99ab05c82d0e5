/*
 * One end-to-end Robolectric test of start-up against a TestApi server. The launcher hands over to
 * MainActivity, which must show the Search and Favorites tabs, both list fragments, the search
 * field, the seek bar and the action menu. It must also open the cube table with the expected
 * columns and cancel its timer when destroyed.
 */
package me.obdador.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.media.MediaListFragment;
import app.media.StarFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenWithTabsListsAndSearchField() throws Exception {
        TestApi api = new TestApi();
        MonoActivity launcher = Robolectric.buildActivity(MonoActivity.class).setup().get();
        // Runs the runnable that MonoActivity posted, which starts MainActivity and finishes the
        // launcher.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Built from the captured intent, so MainActivity starts the way the launcher asked.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = screen.get();
        TabLayout tabs = main.findViewById(R.id.controll_tabs);
        assertEquals("Search", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Favorites", ((TextView) tabs.getChildAt(1)).getText().toString());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        assertNotNull(((MediaListFragment) fragments.get(0)).listView);
        assertNotNull(((StarFragment) fragments.get(1)).listView);
        assertNotNull(main.findViewById(R.id.search_text));
        assertNotNull(main.findViewById(R.id.control_seekbar));
        assertNotNull(main.findViewById(R.id.fab_menu));
        SQLiteDatabase database = main.openOrCreateDatabase("cube", 0, null);
        // Querying named columns throws if the cube table or any of those columns is missing, so
        // simply running the query checks the schema.
        database.rawQuery("SELECT star, guid, name FROM cube", null).close();
        database.close();
        screen.destroy();
        // Destroying the screen must cancel the timer that the activity holds.
        TestApi.assertCancelled(main.getTimer());
        api.server.stop();
    }
}
