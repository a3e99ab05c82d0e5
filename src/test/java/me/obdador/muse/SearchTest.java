/*
 * Checks the main screen's search list: matching and row formatting, pull to refresh, paging as
 * the list scrolls, and sign-in through the operator WebView when no token is stored. Three files
 * of known sizes are served before each test, and row renders a result through the adapter, with
 * no recycled view, to read a field's text.
 */
package me.obdador.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MainScreenTest {

    @Before
    public void files() throws Exception {
        api.file("Alpha Song.mp3", 3670016);
        api.file("beta song.m4a", 5242880);
        api.file("Other.mp3", 100);
    }

    void search(String word) {
        TestApi.search(main, word);
    }

    String row(int position, int id) {
        View row = list.resultAdapter.getView(position, null, list.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingFilesFormatted() throws Exception {
        // Starting on page 1 checks that a search switches back to page 0.
        main.viewPager.setCurrentItem(1);
        // Upper-case SONG still matches both song files and not Other.mp3.
        search("SONG");
        TestApi.waitFor(() -> list.results.size() == 2);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("Alpha Song", row(0, R.id.media_name));
        // 3670016 / 1048576 = 3.5 gives "3.5 MB"; 5242880 is exactly 5 × 1048576 and shows as "5
        // MB", with no ".0".
        assertEquals("3.5 MB", row(0, R.id.media_size));
        assertEquals("beta song", row(1, R.id.media_name));
        assertEquals("5 MB", row(1, R.id.media_size));
    }

    @Test
    public void pullRunsTheSearchAgainAndWithoutWordOnlyStopsTheSpinner() throws Exception {
        // A query of spaces counts as empty: the pull must just stop the spinner and leave
        // list.query empty.
        search("   ");
        TestApi.pull(list.refreshLayout);
        assertFalse(list.refreshLayout.isRefreshing());
        assertEquals("", list.query);

        search("song");
        TestApi.waitFor(() -> list.results.size() == 2);
        // Added after the first search, so only the pull's rerun can list it.
        api.file("gamma song.mp3", 10);
        TestApi.pull(list.refreshLayout);
        TestApi.waitFor(() -> list.results.size() == 3 && !list.refreshLayout.isRefreshing());
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPage() throws Exception {
        for (int index = 0; index < 25; index++) {
            api.file(String.format("track %02d.mp3", index), 1024);
        }
        search("track");
        TestApi.waitFor(() -> list.results.size() == 20);
        // Selecting the last of the first 20 rows is expected to append the other 5.
        list.listView.setSelection(19);
        TestApi.waitFor(() -> list.results.size() == 25);
        // Result names keep the extension that the row text drops.
        assertEquals("track 24.mp3", list.results.get(24).name);
    }

    @Test
    public void searchWithoutTokenFailsAndStartsSignIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("oauth_token").commit();
        WebView operator = main.getOperatorView();
        // A known page first, so the URL checked below must come from a new load.
        operator.loadUrl("about:blank");
        search("song");
        TestApi.waitFor(() -> "Search failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(api.url + "oauth/authorize", shadowOf(operator).getLastLoadedUrl());
    }

    @Test
    public void signInRedirectStoresTokenAndLoadErrorIsToasted() throws Exception {
        WebView operator = main.getOperatorView();
        String redirect = api.redirect();
        // The token is whatever follows the last "oauth_token=" in the redirect, and it must be
        // stored as soon as that page starts.
        shadowOf(operator).getWebViewClient().onPageStarted(operator, redirect, null);
        assertEquals(redirect.replaceAll(".*oauth_token=", ""), PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("oauth_token", ""));
        search("song");
        TestApi.waitFor(() -> list.results.size() == 2);

        // An error for the API URL is expected to toast a sign-in failure.
        shadowOf(operator).getWebViewClient().onReceivedError(operator, -2, "down", api.url);
        TestApi.waitFor(() -> "Sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
