/*
 * Robolectric tests of downloading a search result: the row menu's Download action, the SharedApi
 * service that fetches the file into the public Downloads folder, the notification it posts, and
 * the tags and cover art it writes. Files are placed in api.folder for the TestApi server to
 * serve. The service is driven by hand: tests build it, call onHandleIntent themselves and take
 * the media-scanner broadcast as the sign that tagging is done.
 */
package me.obdador.muse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import me.obdador.muse.common.SharedApi;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends MainScreenTest {


    /**
     * Copies a bundled resource under /media/ into the served folder under a new name; the tests
     * expect quiet.png beside quiet.mp3 to be served as its cover.
     */
    void copy(String resource, String name) throws Exception {
        try (InputStream input = getClass().getResourceAsStream("/media/" + resource)) {
            Files.copy(input, new File(api.folder, name).toPath());
        }
    }

    /** Picks Download in the row's menu, runs the service it starts, and waits for the tagging. */
    File download(String word) throws Exception {
        // Granted first, because without it the menu action only shows a toast and starts no
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickInFirstRow(word, R.id.action_download);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Makes AsyncTasks run inline on the calling thread, so the service's background steps
        // finish within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(SharedApi.class, intent).create().get().onHandleIntent(intent);
        TestApi.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())));
        // The file is named after the search word plus .mp3, in the public Downloads folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), word + ".mp3");
    }

    @Test
    public void downloadLandsInDownloadsWithServerBytesAndNotification() throws Exception {
        File served = api.file("tune.mp3", 9000);
        File file = download("tune");
        // The saved bytes must match the served file exactly, and at least one notification must
        // have been posted.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(file.toPath()));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void downloadWithoutPermissionAsksAndStartsNothing() throws Exception {
        api.file("tune.mp3", 10);
        pickInFirstRow("tune", R.id.action_download);
        assertEquals("Storage permission is needed to download", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void answerOtherThan200LeavesNoFile() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No file named missing is served, so no missing.mp3 may appear under Downloads.
        Intent intent = new Intent().putExtra("REQUEST_URL", api.url + "files/missing");
        app.media.core.download.DownloadItem item = new app.media.core.download.DownloadItem();
        item.id = "missing";
        item.name = "missing";
        item.url = api.url + "files/missing";
        intent.putExtra("downloadItem", item);
        Robolectric.buildService(SharedApi.class, intent).create().get().onHandleIntent(intent);
        TestApi.waitFor(() -> true);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "missing.mp3").exists());
    }

    @Test
    public void tagsAreWrittenWithCover() throws Exception {
        copy("quiet.mp3", "quiet.mp3");
        copy("cover.png", "quiet.png");
        // A file with a cover must get artist and album written as none, plus non-empty embedded
        // artwork.
        Tag tag = AudioFileIO.read(download("quiet")).getTag();
        assertEquals("none", tag.getFirst(FieldKey.ARTIST));
        assertEquals("none", tag.getFirst(FieldKey.ALBUM));
        assertNotNull(tag.getFirstArtwork());
        assertTrue(tag.getFirstArtwork().getBinaryData().length > 0);
    }

    @Test
    public void tagsAreWrittenWithoutCover() throws Exception {
        copy("quiet.mp3", "quiet.mp3");
        // The served file's tags are stripped first, so the genre found afterwards was written by
        // the download; with no quiet.png, no artwork may be embedded.
        AudioFileIO.delete(AudioFileIO.read(new File(api.folder, "quiet.mp3")));
        Tag tag = AudioFileIO.read(download("quiet")).getTag();
        assertEquals("none", tag.getFirst(FieldKey.GENRE));
        assertNull(tag.getFirstArtwork());
    }

    @Test
    public void overlappingDownloadsEachKeepTheirOwnCover() throws Exception {
        copy("quiet.mp3", "quiet.mp3");
        copy("cover.png", "quiet.png");
        copy("quiet.mp3", "quiet bare.mp3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApi.search(main, "quiet");
        TestApi.waitFor(() -> list.results.size() == 2);
        // Both rows are prepared before the service handles either intent, so two downloads are
        // queued at once. One service then handles both in order, and each file must end up with
        // only its own cover.
        for (String name : new String[] {"quiet.mp3", "quiet bare.mp3"}) {
            list.resultAdapter.prepareMedia(list.results.stream().filter(item -> item.name.equals(name)).findFirst().get());
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SharedApi service = Robolectric.buildService(SharedApi.class).create().get();
        service.onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        service.onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Waiting for two scanner broadcasts means both files have been tagged.
        TestApi.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())).count() == 2);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertNotNull(AudioFileIO.read(new File(downloads, "quiet.mp3")).getTag().getFirstArtwork());
        assertNull(AudioFileIO.read(new File(downloads, "quiet bare.mp3")).getTag().getFirstArtwork());
    }
}
