/*
 * Shows a list of starred media items loaded in pages, and lets the user play, pause and resume
 * each one through a media player owned by the main activity. Each row also offers delete,
 * download and search actions. setupViews wires the list, its adapter and the scroll listener, and
 * refresh or loadMore pass a count of 20 to a ConfigCallback whose listener hands the result to
 * addItems. The fragment's items list is the same instance the adapter renders, so every add or
 * remove is followed by notifyDataSetChanged. The seek bar timer field is shared by the fragment
 * and the adapter's playback code, and closeTimer runs before a new timer replaces it.
 */
package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.media.model.AmuseData;
import app.media.model.MediaItem;
import app.media.model.MediaUrls;
import app.media.core.download.DownloadItem;

import app.util.ViewFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.obdador.muse.MainActivity;
import me.obdador.muse.R;
import me.obdador.muse.SearchActivity;
import me.obdador.muse.common.SharedApi;

/**
 * Row binding and popup actions live in the inner StarAdapter, and ScrollListener asks for further
 * pages as the user nears the end.
 */
public class StarFragment extends Fragment {

    /**
     * Handed by reference to StarAdapter, so changes here are what the ListView shows after a
     * notify; addItems appends to it and removeItem deletes from it by position.
     */
    public List<MediaItem> items = new ArrayList<>();

    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public StarAdapter adapter;

    /**
     * Drives the seek bar; it starts as the activity's timer and is replaced with a new Timer each
     * time a track finishes preparing.
     */
    public Timer timer;

    public SeekBar seekBar;
    public MediaPlayer mediaPlayer;

    public final void setupViews() {

        try {

            // Clearing first means a rebuild starts from an empty list, so the refresh that
            // follows reloads from the first page instead of appending onto old rows.
            items.clear();

            // init swipe refresh
            swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.list_layout);
            // A pull rebuilds everything through reloadViews, then refresh requests the first page
            // with cursor 0.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    reloadViews();
                    refresh();
                }
            });

            // init list adapter
            listView = (ListView) getView().findViewById(R.id.list_view);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) listView.setNestedScrollingEnabled(true); // allow scroll

            // The adapter receives the same items list, not a copy, and its constructor also
            // stores listView on this fragment.
            adapter = new StarAdapter(getActivity(), R.layout.recycler_media, items, listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Tracer.trace();
                    adapter.togglePlay(position);
                }
            });
            // A new listener on every setup resets its paging counters, matching the emptied list.
            listView.setOnScrollListener(new ScrollListener());

            // A rebuild keeps the running seek bar timer, so closeTimer can still cancel it.
            if (timer == null) timer = ((MainActivity) getActivity()).getTimer();
            // Seek bar and player are fetched from the activity, so every rebuild drives the same
            // player objects.
            seekBar = ((MainActivity) getActivity()).getSeekBar();
            mediaPlayer = ((MainActivity) getActivity()).getMediaPlayer();

        }  catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Deletes every row of the "cube" table whose star column equals the item's star, then drops
     * the entry at position from the in-memory list; the database is opened and closed on each
     * call.
     */
    public final void removeItem(int position, MediaItem item) {

        try {

            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.message_deleting), Toast.LENGTH_SHORT).show();

            SQLiteDatabase database = getActivity().openOrCreateDatabase("cube", Context.MODE_PRIVATE, null);
            database.execSQL("DELETE FROM cube WHERE star = " + item.star);
            database.close();

            // Removal is by index, so position must still match the item; a position outside the
            // list throws and is caught after the database delete has already run.
            items.remove(position);

            if (adapter != null) adapter.notifyDataSetChanged();

        }  catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Requests the next page, passing the last loaded item's star as the cursor and 20 as the
     * count.
     */
    public final void loadMore() {

        try {

            // The spinner stays on until addItems handles the result and turns it off.
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            if (adapter != null) adapter.notifyDataSetChanged();

            int lastStar = 0;

            ConfigCallback configCallback = new ConfigCallback();
            configCallback.listener = new ConfigCallback.StarLoadListener() {
                @Override
                public void onLoaded(HashMap<Integer, Object> starMap) {
                    addItems(starMap);
                }
            };

            // getLastFeed returns null on an empty list, leaving lastStar at 0, the same cursor
            // refresh uses.
            MediaItem feedItem = getLastFeed();
            if (feedItem != null) lastStar = feedItem.star;
            configCallback.load(getActivity().getApplicationContext(), 20, lastStar);

        }  catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same request as loadMore with the cursor fixed at 0. It does not clear items itself, so
     * callers wanting a fresh list run setupViews first, as onViewCreated and the pull handler do.
     */
    public final void refresh() {

        try {

            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            if (adapter != null) adapter.notifyDataSetChanged();

            ConfigCallback configCallback = new ConfigCallback();
            configCallback.listener = new ConfigCallback.StarLoadListener() {
                @Override
                public void onLoaded(HashMap<Integer, Object> starMap) {
                    addItems(starMap);
                }
            };
            configCallback.load(getActivity().getApplicationContext(), 20, 0);

        }  catch (Exception e) { e.printStackTrace(); }
    }

    public final void reloadViews() {

        try {

            setupViews();

        }  catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Tracer.trace();
        // With a null parent, the root's layout params from XML are not applied; the lint
        // annotation silences that warning.
        return inflater.inflate(R.layout.fragment_star, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Tracer.trace();

        // setupViews must run before refresh so the adapter and swipe layout exist when addItems
        // receives the loaded entries.
        setupViews();
        refresh();
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is set to null after cancel and purge,
     * and onPrepared then builds a fresh one. Calling this again while the field is null does
     * nothing.
     */
    public void closeTimer() {

        try {

            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

        }  catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The seek bar timer's task reads the activity, so it must not outlive the fragment.
        closeTimer();
    }

    /**
     * Delegates to the activity; togglePlay calls it on every row tap before acting.
     */
    public final void showInterstitial(Context applicationContext) {

        try {

            ((MainActivity) getActivity()).showInterstitial(applicationContext);

        }  catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Binds MediaItem rows and drives playback. currentItem holds the item last marked playing, so
     * it can be reset to stopped when another track starts.
     */
    public class StarAdapter extends ArrayAdapter<MediaItem> {

        public Context context;
        public int layoutResId;
        public MediaItem currentItem;
        public List<MediaItem> items;

        public StarAdapter(Context context, int layoutResId, List<MediaItem> items, ListView listView) {
            super(context, layoutResId, items);
            try {
                this.context = context;
                this.layoutResId = layoutResId;
                this.items = items;
                StarFragment.this.listView = listView;
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            try {

                // The ListView recycles rows, so a new one is inflated only when none is offered.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                }

                final MediaItem item = items.get(position);

                TextView nameView = (TextView) ViewFinder.findView(view, R.id.media_name);
                TextView sizeView = (TextView) ViewFinder.findView(view, R.id.media_size);
                TextView durationView = (TextView) ViewFinder.findView(view, R.id.media_duration);

                Button metaView = (Button) ViewFinder.findView(view, R.id.media_menu);
                // The listener is replaced on every bind so it captures this row's current
                // position and item, which the popup actions use.
                metaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracer.trace();
                        showPopup(view, position, item);
                    }
                });

                // set row texts
                String name = item.name;
                String size = item.size;
                String duration = item.duration;
                nameView.setText(name);
                sizeView.setText(size);
                durationView.setText(duration);

                // set background color from play status
                if (AmuseData.AMUSE_STATUS_STOPPED == item.status) {
                    view.setBackgroundColor(getResources().getColor(R.color.media_list_background));
                }
                if (AmuseData.AMUSE_STATUS_PLAY == item.status) {
                    view.setBackgroundColor(getResources().getColor(R.color.media_list_highlight));
                }
                if (AmuseData.AMUSE_STATUS_PAUSE == item.status) {
                    view.setBackgroundColor(getResources().getColor(R.color.media_list_background));
                }

            } catch (Exception e) { e.printStackTrace(); }

            return view;
        }

        /**
         * Builds the menu_star popup anchored on the row's button; delete, download and lyrics
         * each consume the click, and any other menu id returns false.
         */
        public void showPopup(View view, final int position, final MediaItem mediaItem) {

            Tracer.trace();

            PopupMenu popupMenu = new PopupMenu(context, view);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.menu_star, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                    if (R.id.action_delete == item.getItemId()) {
                        removeItem(position, mediaItem);
                        return true;
                    }
                    if (R.id.action_download == item.getItemId()) {
                        prepareDownload(mediaItem);
                        return true;
                    }
                    if (R.id.action_lyrics == item.getItemId()) {
                        openSearch(mediaItem);
                        return true;
                    }
                    return false;
                }
            });

            popupMenu.show();
        }

        /**
         * Asks the activity for write permission, and on Android 6.0 and later stops with a toast
         * if the permission is not held when checked.
         */
        public void prepareDownload(MediaItem mediaItem) {

            try {

                ((MainActivity) getActivity()).requestWritePermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !((MainActivity) getActivity()).getWritePermission()) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.message_permission_disallowed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each of : \ / * ? | < > becomes an underscore and every ".mp3" is removed, so
                // "AC/DC: Live.mp3" becomes "AC_DC_ Live".
                String fileName = mediaItem.name.replaceAll("[:\\\\/*?|<>]", "_");
                fileName = fileName.replaceAll("\\.mp3", "");
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.id = mediaItem.id;
                downloadItem.name = fileName;

                String id = mediaItem.id;
                // The URL is built from the item id, the same way togglePlay builds its stream
                // address.
                downloadItem.url = ViewFinder.buildMediaUrl(context, id);
                startDownload(downloadItem);

            } catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * Hands the download to the SharedApi service with the item and its URL as extras;
         * putExtra accepts DownloadItem only as a Serializable or Parcelable.
         */
        public void startDownload(DownloadItem downloadItem) {

            try {

                Intent apiService = new Intent(getActivity().getApplicationContext(), SharedApi.class);
                apiService.putExtra("downloadItem", downloadItem);
                apiService.putExtra("REQUEST_URL", downloadItem.url);
                getActivity().startService(apiService);

                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.message_download, Toast.LENGTH_SHORT).show();

            } catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * Used by the lyrics action: opens SearchActivity with the item name in the "extra-data"
         * extra.
         */
        public final void openSearch(MediaItem mediaItem) {

            try {

                String searchWord = mediaItem.name;
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("extra-data", searchWord);
                startActivity(intent);

            } catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * Moves the tapped item through stopped, playing and paused. Returns false only when the
         * row is off screen, since its view is needed for highlighting; otherwise it returns true,
         * even after a caught exception.
         */
        public boolean togglePlay(int index) {

            try {

                showInterstitial(getActivity().getApplicationContext());

                MediaItem item = items.get(index);
                final View itemView = visibleItemView(index);
                if (null == itemView) return false;

                if (null != item.id) {

                    // play or pause
                    if (AmuseData.AMUSE_STATUS_STOPPED == item.status) {
                        // A stopped item starts a new track: reset stops whatever was loaded, the
                        // resolved URL becomes the source, and prepareAsync returns at once,
                        // leaving the rest to onPrepared.
                        String id = item.id;
                        final String dataValue = ViewFinder.buildMediaUrl(context, id);

                        try {

                            ((MainActivity) getActivity()).showLoadingIndicator();
                            Toast.makeText(getActivity().getApplicationContext(),
                                    me.obdador.muse.R.string.message_loading_media, Toast.LENGTH_SHORT).show();

                            mediaPlayer.reset();

                            String dataUrl = MediaUrls.resolveUrl(dataValue, context);
                            mediaPlayer.setDataSource(dataUrl);

                            itemView.setBackgroundColor(getResources().getColor(R.color.media_list_highlight));

                            // finish play
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override public void onCompletion(MediaPlayer mp) {
                                    itemView.setBackgroundColor(getResources().getColor(R.color.media_list_background));
                                }
                            });

                            // start play
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Status changes wait for preparation, so the previous
                                    // currentItem is stopped and this item marked playing only
                                    // once the new track starts.
                                    mp.start();
                                    if (currentItem != null) currentItem.status = AmuseData.AMUSE_STATUS_STOPPED;
                                    item.status = AmuseData.AMUSE_STATUS_PLAY;
                                    currentItem = item;
                                    notifyDataSetChanged();

                                    // The seek bar counts whole seconds: a 185400 ms track gives a
                                    // max of 185, and a position of 62900 ms shows as 62.
                                    int maxValue = mp.getDuration() / 1000;
                                    seekBar.setMax(maxValue);
                                    // The old timer is cancelled before the new one is stored;
                                    // otherwise two tasks would keep moving the bar.
                                    closeTimer();

                                    timer = new Timer();
                                    // Runs at once and then every 200 ms, posting to the UI thread
                                    // because views may only be touched there.
                                    timer.schedule(new TimerTask() {
                                        @Override public void run() {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override public void run() {
                                                    if (mp.isPlaying()) {
                                                        int curValue = mp.getCurrentPosition() / 1000;
                                                        // Progress moves only while playing and stays below
                                                        // max; with max 185, a reading of 185 is skipped.
                                                        if (curValue < seekBar.getMax()) seekBar.setProgress(curValue);
                                                    }
                                                }
                                            });
                                        }
                                    }, 0, 200);
                                }
                            });
                            mediaPlayer.prepareAsync();

                        } catch (IOException e) {
                            e.printStackTrace();
                            // reset() above stopped the previous track, so its row stops too.
                            if (currentItem != null) currentItem.status = AmuseData.AMUSE_STATUS_STOPPED;
                            notifyDataSetChanged();
                        }
                    }
                    else if (AmuseData.AMUSE_STATUS_PLAY == item.status) {
                        // pause playback
                        mediaPlayer.pause();
                        // Pausing leaves currentItem pointing at this item, so starting another
                        // track later still resets it to stopped.
                        item.status = AmuseData.AMUSE_STATUS_PAUSE;
                        notifyDataSetChanged();
                        itemView.setBackgroundColor(getResources().getColor(R.color.media_list_background));
                    }
                    else if (AmuseData.AMUSE_STATUS_PAUSE == item.status) {
                        // resume playback
                        mediaPlayer.start();
                        // Resume restarts the source prepared earlier, which is why only the PAUSE
                        // status leads here.
                        item.status = AmuseData.AMUSE_STATUS_PLAY;
                        notifyDataSetChanged();
                        itemView.setBackgroundColor(getResources().getColor(R.color.media_list_highlight));
                    }
                }

            } catch (Exception e) { e.printStackTrace(); }

            return true;
        }

        /**
         * Turns an adapter index into a child index among visible rows. With the first visible
         * position at 10, index 13 maps to child 3, while index 9 gives -1 and returns null, as
         * does any index past the last child.
         */
        public View visibleItemView(int index) {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int indexPosition = index - firstListItemPosition;
            if (indexPosition < 0 || indexPosition >= listView.getChildCount()) return null;
            return listView.getChildAt(indexPosition);
        }
    }

    /**
     * loading starts true and flips to false only once the item count grows past prevTotal, so no
     * page is requested before the first load arrives.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        public int visibleThreshold = 5;
        public int pageIndex = 0;
        public int prevTotal = 0;
        public boolean loading = true;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Tracer.trace();

            // After a page lands, the new total is stored and pageIndex counts how many times it
            // grew.
            if (loading && totalItemCount > prevTotal) {
                loading = false;
                prevTotal = totalItemCount;
                pageIndex++;
            }
            // Loads once the last visible row is within five of the end. With 20 items, 8 visible
            // and the first at 7, 20 - 8 = 12 <= 7 + 5 = 12 calls loadMore, and loading stays true
            // until the count rises above 20.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                loadMore();
                loading = true;
            }
        }
    }

    /**
     * Keys are sorted highest first, so {3, 7, 5} is appended as 7, 5, 3 after any rows already
     * present, and the spinner set by refresh or loadMore is cleared here. A value that is not a
     * MediaItem makes the cast throw, and the catch skips everything after it, including stopping
     * the spinner.
     */
    public final void addItems(HashMap<Integer, Object> starMap) {

        try {

            // sort reverse
            List<Integer> starKeys = new ArrayList<>(starMap.keySet());
            Collections.sort(starKeys, Collections.reverseOrder());

            for (Integer key : starKeys) {
                MediaItem mediaItem = (MediaItem) starMap.get(key);
                addItem((MediaItem) starMap.get(key));
            }

            if (adapter != null) adapter.notifyDataSetChanged();
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

        } catch (Exception e) { e.printStackTrace(); }
    }

    private void addItem(MediaItem item) {

        try {

            items.add(item);

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns the last item in the list, or null when it is empty; loadMore reads its star as the
     * paging cursor.
     */
    private MediaItem getLastFeed() {

        MediaItem item = null;

        try {

            int size = items.size();
            if (size > 0) {
                item = items.get(size - 1);
            }

        } catch (Exception e) { e.printStackTrace(); }

        return item;
    }
}
