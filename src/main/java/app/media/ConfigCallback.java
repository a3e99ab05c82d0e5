/*
 * Reads one page of saved favourites from the cube table of the app's private cube database and
 * turns each row into a MediaItem. The items go to listener as a map from star to item. load runs
 * the query on the calling thread and returns only after listener, if set, has been called.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.model.AmuseData;
import app.media.model.MediaItem;

import java.util.HashMap;

/**
 * Loads a page of favourites from the cube table and hands them, keyed by star, to listener.
 */
public class ConfigCallback {

    public interface StarLoadListener {
        void onLoaded(HashMap<Integer, Object> starMap);
    }

    public StarLoadListener listener;

    /**
     * Newest first, at most limit rows, all older than lastStar (or from the newest when it is 0).
     */
    public void load(Context context, int limit, int lastStar) {
        // Keyed by star, so a row with a repeated star replaces the earlier one, and the
        // newest-first order of the query is lost.
        HashMap<Integer, Object> starMap = new HashMap<>();
        SQLiteDatabase database = context.openOrCreateDatabase("cube", Context.MODE_PRIVATE, null);
        String columns = "SELECT star, guno, guid, name, link, text, title, author, thumbUrl, size, duration FROM cube";
        // Example: limit 20 with lastStar 57 reads at most 20 rows with star 56 or lower, highest
        // first; lastStar 0 starts from the newest row instead.
        try (Cursor cursor = 0 == lastStar
                ? database.rawQuery(columns + " ORDER BY star DESC LIMIT ?", new String[] {String.valueOf(limit)})
                : database.rawQuery(columns + " WHERE star < ? ORDER BY star DESC LIMIT ?",
                        new String[] {String.valueOf(lastStar), String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.star = cursor.getInt(0);
                item.group = cursor.getInt(1);
                item.id = cursor.getString(2);
                item.name = cursor.getString(3);
                item.link = cursor.getString(4);
                item.text = cursor.getString(5);
                item.title = cursor.getString(6);
                item.author = cursor.getString(7);
                item.thumbUrl = cursor.getString(8);
                item.size = cursor.getString(9);
                item.duration = cursor.getString(10);
                // The table stores no play state, so every loaded item starts as stopped.
                item.status = AmuseData.AMUSE_STATUS_STOPPED;
                starMap.put(item.star, item);
            }
        } finally {
            database.close();
        }
        if (listener != null) {
            listener.onLoaded(starMap);
        }
    }
}
