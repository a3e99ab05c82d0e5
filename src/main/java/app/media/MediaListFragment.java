/*
 * Shows paged search results in a pull-to-refresh list and plays, downloads, bookmarks or looks up
 * the chosen track. onViewCreated wires the list, adapter and paging scroll listener, takes the
 * media player, seek bar and timer from MainActivity, then calls glanceFeed, which reads the
 * search word from the activity and calls search. search fetches a page on a SearchTask and
 * appends the parsed items to results, the list the adapter shows; results, searchOffset and the
 * scroll listener's counters are shared state that each new search resets together. Row clicks go
 * through SearchResultAdapter.clickMedia, which moves the shared MediaPlayer between stopped,
 * playing and paused states; each row's menu leads to download, favorite or a new SearchActivity.
 */
package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import com.google.gson.Gson;

import app.media.model.AmuseData;
import app.media.model.MediaItem;
import app.media.model.MediaUrls;
import app.media.model.PageScrollListener;
import app.media.model.SearchItem;
import app.media.model.SearchResponse;
import app.media.model.SearchTask;
import app.media.core.download.DownloadItem;
import app.util.ViewFinder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.obdador.muse.MainActivity;
import me.obdador.muse.R;
import me.obdador.muse.SearchActivity;
import me.obdador.muse.common.SharedApi;

public class MediaListFragment extends Fragment {

    /**
     * Taken from MainActivity in onViewCreated; it is only passed to MediaUrls.getGoogleOAuth when
     * a search fails.
     */
    public WebView webView;

    /**
     * Last search word; it stays empty when the activity gives none, and then pull-to-refresh just
     * stops the spinner.
     */
    public String query = "";
    /**
     * Result offset sent with each request; search sets it to 0 for a new search and adds 20 for
     * each further page.
     */
    public int searchOffset;
    /**
     * True until the first new search has run, so the interstitial is skipped only for that first
     * search.
     */
    public boolean firstPage = true;
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public SearchResultAdapter resultAdapter;
    /**
     * Backing list for resultAdapter; search clears it in place and appends to it, so the adapter
     * must keep this same list object.
     */
    public List<SearchItem> results = new ArrayList<>();
    public PageScrollListener scrollListener;
    /**
     * Starts as the activity's timer; each successful prepare replaces it with a 200 ms seek bar
     * updater, and closeTimer cancels it.
     */
    public Timer timer;
    public SeekBar seekBar;
    public MediaPlayer mediaPlayer;

    /**
     * Starts a fresh first-page search with the activity's current word and shows the activity's
     * loading indicator; with an empty word nothing is requested. Any failure, including the cast
     * when the fragment is not in a MainActivity, is only printed.
     */
    public final void glanceFeed () {
        try {
            query = getWord ();
            if (!query.isEmpty()) {
                search( query, false );
                ((MainActivity) getActivity ()).showLoadingIndicator();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns "" instead of throwing when there is no MainActivity or its lookup fails, so callers
     * only need an isEmpty check.
     */
    private String getWord() {
        Tracer.trace();
        String query = "";
        try {
            query = ((MainActivity) getActivity()).getSearchWord ();
        } catch (Exception error) {
            error.printStackTrace();
        }
        return query;
    }


    /**
     * Opens SearchActivity with the item's name in the "extra-data" extra; a failure to start it
     * is only printed.
     */
    public final void clickMore ( SearchItem item ) {
        try {
            String word = item.name;
            Intent intent = new Intent ( getActivity (), SearchActivity.class );
            intent.putExtra ("extra-data", word );
            startActivity ( intent );
        } catch (Exception error) {
            error.printStackTrace();
        }
    }



    /**
     * Inserts one row into the "cube" table of the app-private "cube" database, created on first
     * open.
     */
    public final void saveToLibrary(MediaItem item) {
        try {
            Toast.makeText ( getActivity ().getApplicationContext(), getString ( R.string.message_adding ), Toast.LENGTH_SHORT).show();
            SQLiteDatabase database = getActivity().openOrCreateDatabase ("cube", Context.MODE_PRIVATE, null);
            // The ten placeholders bind in the same order as the column list and the array below,
            // so all three must change together.
            String databaseQuery = "INSERT INTO cube (guno, guid, name, link, text, title, author, thumbUrl, size, duration) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            database.execSQL ( databaseQuery, new Object[] {
                    item.group, item.id, item.name, item.link, item.text,
                    item.title, item.author, item.thumbUrl, item.size, item.duration
            } );
            // setFavoriteStatus runs only after the insert and close succeed; if the insert
            // throws, the error is printed and it is not called.
            database.close ();
            ((MainActivity) getActivity()).setFavoriteStatus (true);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    /**
     * more=false starts a new search: the offset goes back to 0, and results and paging state are
     * cleared before the fetch. more=true keeps results and asks for the block after the last one.
     * The request runs on a SearchTask, so results change later in onPostExecute, not before this
     * returns.
     */
    public final void search( final String word, boolean more ) {
        Tracer.trace();
        try {
            listView.requestFocus ();
            // Paging example: a new search resets this to 0 below, and later load-more calls give
            // 20, then 40, each asking for the next block of 20.
            searchOffset += 20;
            if ( false == more ) {
                // Each new search after the first shows an interstitial; pages loaded with
                // more=true never do.
                if ( !firstPage ) {
                    showInterstitial ( getActivity ().getApplicationContext () );
                }
                firstPage = false;
                searchOffset = 0;
                // Clearing results and resetting the scroll listener's counters together makes the
                // listener treat the list as empty again, so paging restarts from page 0 instead
                // of comparing against the old item count.
                results.clear ();
                scrollListener.currentPage = 0;
                scrollListener.previousTotalItemCount = 0;
                scrollListener.loading = true;
                scrollListener.startingPageIndex = 0;
                resultAdapter.notifyDataSetChanged ();
            }
            final int offset = searchOffset;
            // The URL, including this offset, is built here on the calling thread and captured by
            // the task.
            final String url = ViewFinder.buildSearchUrl ( getActivity ().getApplicationContext (), word, offset );
            new SearchTask() {
                // Handles the fetched page: result is the JSON string from doInBackground, or null
                // when nothing was fetched.
                @Override
                public void onPostExecute(Object result ) {
                    try {
                        if (result != null) {
                            try {
                                Gson dataParser = new Gson();
                                String json = (String) result;
                                // Gson maps the JSON onto SearchResponse; a malformed body throws
                                // here and goes to the failure branch below, with the OAuth call
                                // and toast.
                                SearchResponse searchResponse = dataParser.fromJson(json, SearchResponse.class);
                                List<SearchItem> items = new ArrayList<>();
                                for (SearchItem searchItem : searchResponse.items ) {
                                    // Added before validate, so an item whose validation or image
                                    // URL lookup throws is still kept.
                                    items.add (searchItem);
                                    try {
                                        searchItem.validate ();
                                        MediaUrls.resolveUrl (
                                                getActivity ().getApplicationContext () .getString ( R.string.fourshared_api_img_url )+searchItem.id, getActivity ().getApplicationContext ()
                                        );
                                        throw null;
                                    } catch (Exception error) {
                                        error.printStackTrace();
                                    }
                                }
                                // Only a page that brought items changes the list; an empty page
                                // leaves it as it was.
                                if ( false == items.isEmpty () ) {
                                    results.addAll (items);
                                    resultAdapter.notifyDataSetChanged();
                                }
                            } catch ( Exception error ) {
                                error.printStackTrace();
                                // Parse failures take the same path as a null result: the OAuth
                                // call with webView and a failure toast.
                                MediaUrls.getGoogleOAuth( getActivity().getApplicationContext(), webView );
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_search_failed), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A null result comes from an empty URL, a missing token, a failed
                            // fetch or an empty body.
                            MediaUrls.getGoogleOAuth( getActivity().getApplicationContext(), webView );
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_search_failed), Toast.LENGTH_SHORT).show();
                        }
                        // Stops the pull-to-refresh spinner whether the page succeeded or failed.
                        if ( refreshLayout.isRefreshing () ) {
                            refreshLayout.setRefreshing ( false );
                        }
                        // Checks all results, not just this page, so an empty later page shows no
                        // message while earlier pages are still listed.
                        if ( results.size () == 0 ) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_search_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch ( Exception error ) {
                        error.printStackTrace();
                    }
                }

                // Runs the fetch and returns the response body, or null when no request was made
                // or it failed.
                @Override
                public Object doInBackground() {
                    String data = null;
                    if ( "".equals ( url ) ) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_search_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Context context = getActivity ().getApplicationContext ();
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
                        String token = preferences.getString ( "oauth_token", "" );
                        // With no saved "oauth_token" preference, no request is made and null is
                        // returned; the token actually sent comes from MediaUrls.getToken, not
                        // from this preference value.
                        if ( token.isEmpty () ) {

                        } else {
                            try {
                                data = ViewFinder.fetchResult (url, MediaUrls.getToken( context ) );
                                // An empty body becomes null so onPostExecute treats it as a
                                // failed search.
                                if ( data.isEmpty () ) {
                                    data = null;
                                }
                            } catch ( Exception error ) {
                                error.printStackTrace();
                            }
                        }
                    }
                    return data;
                }
            }.execute();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    /**
     * Cancels and drops the seek bar timer; when timer is already null it does nothing, so it can
     * run before each new timer and again on destroy.
     */
    public void closeTimer () {
        try {
            if ( false == ( timer == null ) ) {
                timer.cancel();
                // purge removes the cancelled tasks from the timer's queue.
                timer.purge();
                timer = null;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        // The seek bar timer's task reads the activity, so it must not outlive the fragment.
        closeTimer ();
    }



    /**
     * List adapter
     */
    public class SearchResultAdapter extends ArrayAdapter<SearchItem> {
        public Context context;
        public int layoutId;
        public List<SearchItem> items;
        /**
         * Item whose playback was last prepared; clickMedia marks it stopped when another track
         * starts, so only one row shows as playing.
         */
        public SearchItem playingItem;

        /**
         * Also sets the fragment's listView field, not an adapter field, so getVisibleItemView
         * reads whichever list was passed here.
         */
        public SearchResultAdapter ( Context c, int i, List<SearchItem> objects, ListView v) {
            super (c, i, objects);
            try {
                context = c;
                layoutId = i;
                items = objects;
                listView = v;
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            try {
                // Reuses a recycled row when the list offers one; otherwise it inflates layoutId
                // without attaching it, because the list attaches it.
                if ( null == convertView ) {
                    LayoutInflater inflater = LayoutInflater.from ( context );
                    convertView = inflater.inflate ( layoutId, parent, false );
                }
                SearchItem item = items.get ( position );
                TextView nameView = (TextView) ViewFinder.findView (convertView, R.id.media_name );
                TextView sizeView = (TextView) ViewFinder.findView (convertView, R.id.media_size );
                TextView durationView = (TextView) ViewFinder.findView (convertView, R.id.media_duration );
                Button groupView = (Button) ViewFinder.findView (convertView, R.id.media_menu );
                // Set on every bind so that a recycled row's menu button opens the popup for the
                // item it now shows, not the one it showed before.
                groupView.setOnClickListener(new View.OnClickListener () {
                    @Override public void onClick(View v) {
                        Tracer.trace ();
                        showPopup ( v, item );
                    }
                });
                String name = item.name;
                       // Strips one trailing media extension for display: "song.mp3" loses ".mp3"
                       // to this pattern and "tone.m4a" loses ".m4a" to the third. Each pattern
                       // runs once in this order, so "a.mp3.ogg" becomes "a.mp3".
                       name = name.replaceAll("(\\.mp.$)", "");
                       name = name.replaceAll("(\\.mp..$)", "");
                       name = name.replaceAll("(\\.m.a$)", "");
                       name = name.replaceAll("(\\.avi$)", "");
                       name = name.replaceAll("(\\.wav$)", "");
                       name = name.replaceAll("(\\.wma$)", "");
                       name = name.replaceAll("(\\.ogg$)", "");
                       name = name.replaceAll("(\\.flac$)", "");

                DecimalFormat formatSize = new DecimalFormat("#.##");
                // Bytes to megabytes with at most two decimals: 3,500,000 bytes is 3.3378 MB,
                // shown as "3.34 MB"; 5,242,880 bytes shows as "5 MB".
                String size = formatSize.format (item.size/1024.0/1024.0) + " MB";

                nameView.setText ( name );
                sizeView.setText ( size );
                durationView.setText ("");
                // The background is set on every bind because rows are recycled: a playing row is
                // highlighted, and stopped and paused rows use the normal color. A status that
                // matches none of the three keeps the recycled row's earlier color.
                if (  AmuseData.AMUSE_STATUS_STOPPED == item.isPlaying ) {
                    convertView.setBackgroundColor ( getResources().getColor( R.color.media_list_background ));
                }
                if (  AmuseData.AMUSE_STATUS_PLAY == item.isPlaying ) {
                    convertView.setBackgroundColor ( getResources().getColor( R.color.media_list_highlight ));
                }
                if (  AmuseData.AMUSE_STATUS_PAUSE == item.isPlaying ) {
                    convertView.setBackgroundColor ( getResources().getColor( R.color.media_list_background ));
                }
            } catch ( Exception error ) {
                error.printStackTrace();
            }
            // Returns convertView even when binding threw, so the row may be partly filled.
            return convertView;
        }




        /**
         * Maps an adapter position to its on-screen child: with first visible position 5, index 7
         * gives child 2, while index 3 gives -2 and returns null because that row is off screen.
         */
        public View getVisibleItemView ( int index ) {
            final int visibleIndex = index - listView.getFirstVisiblePosition();
            if ( visibleIndex < 0 || visibleIndex >= listView.getChildCount() ) {
                return null;
            }
            return listView.getChildAt ( visibleIndex );
        }






        /**
         * Toggles playback for a row click: stopped starts loading the track, playing pauses and
         * paused resumes. Returns false only when the row is off screen, otherwise true even if
         * playback failed; an item with a null id gets only the interstitial.
         */
        public boolean clickMedia ( int index ) {
            try {
                // The interstitial is shown on every click, before any check.
                showInterstitial ( getActivity ().getApplicationContext() );
                final SearchItem item = items.get(index);
                final View itemView = getVisibleItemView( index );
                if ( null == itemView ) {
                    return false;
                }
                if ( item.id != null) {
                    if ( AmuseData.AMUSE_STATUS_STOPPED == item.isPlaying ) {
                        String url = ViewFinder.buildMediaUrl(context, item.id);
                        try {
                        /* -----------------------------------------------------------------------------------------
                        // Start spinner
                        ----------------------------------------------------------------------------------------- */
                            ((MainActivity) getActivity()).showLoadingIndicator();
                            Toast.makeText ( getActivity ().getApplicationContext (), R.string.message_loading_media, Toast.LENGTH_SHORT).show();
                            // reset must come before setDataSource, and it also stops whatever
                            // track the shared player was playing.
                            mediaPlayer.reset ();
                            url = MediaUrls.resolveUrl( url, context );
                            mediaPlayer.setDataSource ( url );
                            // The row is highlighted at once, before preparation finishes.
                            itemView.setBackgroundColor ( getResources().getColor( R.color.media_list_highlight ));
                            // On completion only the background of the captured row view is
                            // restored.
                            mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                                @Override public void onCompletion(MediaPlayer mediaPlayer) {
                                    itemView.setBackgroundColor ( getResources().getColor( R.color.media_list_background ));
                                }
                            });
                            // Playback, row status and seek bar start only when the asynchronous
                            // preparation finishes; each new track replaces this listener.
                            mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                                @Override public void onPrepared(MediaPlayer mediaPlayer) {

                                    /* -----------------------------------------------------------------------------------------
                                    // Start playing media
                                    ----------------------------------------------------------------------------------------- */
                                    mediaPlayer.start();

                                    /* -----------------------------------------------------------------------------------------
                                    // Display playing icon
                                    ----------------------------------------------------------------------------------------- */
                                    if ( playingItem != null ) {
                                        // The previous track's item is marked stopped so its row
                                        // loses the highlight on the next bind.
                                        playingItem.isPlaying = AmuseData.AMUSE_STATUS_STOPPED;
                                    }
                                    item.isPlaying = AmuseData.AMUSE_STATUS_PLAY;
                                    playingItem = item;
                                    notifyDataSetChanged ();

                                    /* -----------------------------------------------------------------------------------------
                                    // Set total song duration and current duration
                                    ----------------------------------------------------------------------------------------- */
                                    seekBar.setMax(mediaPlayer.getDuration()/1000);
                                    // The seek bar max above is in whole seconds, so a 185,400 ms
                                    // track gives 185. Any earlier updater is cancelled before a
                                    // new timer is made, so only one timer updates the bar.
                                    closeTimer();
                                    timer = new Timer();
                                    // Ticks every 200 ms from now on; the timer thread cannot
                                    // touch views, so each tick posts its update to the UI thread.
                                    timer.schedule(new TimerTask() {
                                        @Override public void run() {
                                            getActivity().runOnUiThread(
                                                new Runnable() {
                                                    @Override public void run() {
                                                        if(mediaPlayer.isPlaying ()){
                                                            // Position in seconds, the same unit as max: 92,700
                                                            // ms gives 92, and progress is set only while it is
                                                            // below max.
                                                            int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                                                            if ( mCurrentPosition < seekBar.getMax() ) {
                                                                seekBar.setProgress(mCurrentPosition);
                                                            }
                                                        }
                                                    }
                                                }
                                            );
                                        }
                                    }, 0, 200);
                                }
                            });
                            // Returns at once; onPrepared above continues when the player is
                            // ready.
                            mediaPlayer.prepareAsync();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            // reset () above stopped the previous track, so its row stops too.
                            if ( playingItem != null ) {
                                playingItem.isPlaying = AmuseData.AMUSE_STATUS_STOPPED;
                            }
                            notifyDataSetChanged ();
                        }

                    } else if ( AmuseData.AMUSE_STATUS_PLAY == item.isPlaying ) {
                        // pause keeps the player's position, so the later start resumes from
                        // there.
                        mediaPlayer.pause();
                        item.isPlaying = AmuseData.AMUSE_STATUS_PAUSE;
                        notifyDataSetChanged ();
                        itemView.setBackgroundColor ( getResources().getColor( R.color.media_list_background ));

                    } else if ( AmuseData.AMUSE_STATUS_PAUSE == item.isPlaying ) {
                        mediaPlayer.start();
                        item.isPlaying = AmuseData.AMUSE_STATUS_PLAY;
                        notifyDataSetChanged ();
                        itemView.setBackgroundColor ( getResources().getColor( R.color.media_list_highlight ));
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            return true;
        }


        /**
         * Passes the download to the SharedApi service through intent extras; DownloadItem must be
         * Serializable or Parcelable for this putExtra to compile.
         */
        public void downloadMedia(DownloadItem downloadItem ) {
            try {
                Intent serviceIntent = new Intent ( getActivity ().getApplicationContext (), SharedApi.class );
                serviceIntent.putExtra ( "downloadItem", downloadItem );
                serviceIntent.putExtra ( "REQUEST_URL", downloadItem.url );
                getActivity().startService ( serviceIntent );
                Toast.makeText ( getActivity ().getApplicationContext (), R.string.message_download, Toast.LENGTH_SHORT ).show ();
            } catch ( Exception error ) {
                error.printStackTrace ();
            }
        }


        /**
         * Builds a DownloadItem from a search result and passes it to downloadMedia. On Android M
         * and later it stops with a toast unless the activity reports write permission after the
         * request.
         */
        public void prepareMedia(SearchItem item) {
            try {
                ((MainActivity) getActivity()).requestWritePermission ();
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if ( !((MainActivity) getActivity()).getWritePermission () ) {
                        Toast.makeText ( getActivity ().getApplicationContext (), getString(R.string.message_permission_disallowed), Toast.LENGTH_SHORT ).show ();
                        return;
                    }
                }
                String downloadId = item.id;
                String downloadUrl = ViewFinder.buildMediaUrl ( context, downloadId );
                String name = item.name;
                // Replaces characters not allowed in file names: "AC/DC: Live.mp3" becomes "AC_DC_
                // Live.mp3", then the ".mp3" suffix is dropped, leaving "AC_DC_ Live".
                name = name.replaceAll ("[:\\\\/*?|<>]", "_");
                name = name.replaceAll ("\\.mp3$", "");
                DownloadItem downloadItem = new DownloadItem ();
                downloadItem.id = downloadId;
                downloadItem.name = name;
                downloadItem.url = downloadUrl;
                downloadMedia ( downloadItem );
            } catch ( Exception error ) {
                error.printStackTrace();
            }
        }


        /**
         * Shows the row menu for one item; for an item with a null id every action returns false
         * and nothing happens.
         */
        public void showPopup ( View v, final SearchItem item ) {
            Tracer.trace();
            PopupMenu popup = new PopupMenu ( context, v );
            MenuInflater inflater = popup.getMenuInflater ();
            inflater.inflate (R.menu.menu_list, popup.getMenu ());
            popup.setOnMenuItemClickListener ( new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick ( MenuItem item_) {
                    if ( item.id == null ) {
                        return false;
                    }
                    if ( R.id.action_download == item_.getItemId() ) {
                        prepareMedia ( item );
                        return true;
                    }
                    if ( R.id.action_favorite == item_.getItemId() ) {
                        prepareFavorite ( item );
                        return true;
                    }
                    if ( R.id.action_lyrics == item_.getItemId() ) {
                        clickMore ( item );
                        return true;
                    }
                    return false;
                }
            });
            popup.show ();
        }
    }



    /**
     * Inflating with a null parent triggers the InflateParams lint warning suppressed here; layout
     * params on the layout's root are then not applied.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view;
        view = inflater.inflate( R.layout.fragment_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views and the player all come from MainActivity, so this fragment works only
        // inside it.
        webView = ((MainActivity) getActivity ()).getOperatorView();
        refreshLayout = getView().findViewById (R.id.list_layout );
        refreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    // With no word yet there is nothing to refresh; otherwise a refresh is a new
                    // first-page search that clears the list.
                    if ( query.isEmpty()) {
                        refreshLayout.setRefreshing( false );
                    } else {
                        search( query, false );
                    }
                }
            }
        );
        listView = getView().findViewById( R.id.list_view );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            listView.setNestedScrollingEnabled(true);
        }
        // The adapter is bound to results, so changing results and calling notifyDataSetChanged
        // updates the list.
        resultAdapter = new SearchResultAdapter(getActivity (), R.layout.recycler_media, results, listView );
        listView.setAdapter( resultAdapter );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Tracer.trace();
                resultAdapter.clickMedia(position);
            }
        });
        // Loading more reuses the current query with more=true, which fetches the next offset
        // without clearing.
        scrollListener = new PageScrollListener() {
            @Override public void onLoadMore( int page, int totalItemsCount ) {
                search( query, true );
            }
        };
        listView.setOnScrollListener( scrollListener );
        // The activity's timer is kept here, so closeTimer cancels that timer too.
        timer = ((MainActivity) getActivity ()).getTimer();
        seekBar = ((MainActivity) getActivity ()).getSeekBar();
        mediaPlayer = ((MainActivity) getActivity ()).getMediaPlayer();
        Tracer.trace();
        // Must come last: search uses listView, scrollListener and resultAdapter, which stay null
        // until they are assigned above.
        glanceFeed ();
    }


    /**
     * Re-reads the search word and starts a new search; since firstPage is already false by then,
     * this shows the interstitial.
     */
    public void reload() {
        Tracer.trace();
        Tracer.trace();
        try {
            resetFeed ();
        } catch (Exception error) {
            error.printStackTrace();
        }
        glanceFeed ();
    }

    public final void resetFeed () {
    }


    /**
     * Turns a search result into a MediaItem with group 0, the same display name and size text the
     * list shows, and empty other text fields, then saves it with saveToLibrary.
     */
    public void prepareFavorite ( SearchItem item ) {
        try {
        /* -----------------------------------------------------------------------------------------
        // Create star
        ----------------------------------------------------------------------------------------- */
            String guid = item.id;
            String name = item.name;
                   name = name.replaceAll("(\\.mp.$)", "");
                   name = name.replaceAll("(\\.mp..$)", "");
                   name = name.replaceAll("(\\.m.a$)", "");
                   name = name.replaceAll("(\\.avi$)", "");
                   name = name.replaceAll("(\\.wav$)", "");
                   name = name.replaceAll("(\\.wma$)", "");
                   name = name.replaceAll("(\\.ogg$)", "");
                   name = name.replaceAll("(\\.flac$)", "");

            DecimalFormat formatSize = new DecimalFormat("#.##");
            // The size is stored as formatted text such as "3.34 MB", not as bytes.
            String size = formatSize.format (item.size/1024.0/1024.0) + " MB";

            MediaItem mediaItem = new MediaItem ();
            mediaItem.group = 0;
            mediaItem.id = guid;
            mediaItem.name = name;
            mediaItem.link = "";
            mediaItem.text = "";
            mediaItem.title = "";
            mediaItem.author = "";
            mediaItem.thumbUrl = "";
            mediaItem.size = size;
            mediaItem.duration = "";
            saveToLibrary( mediaItem );
        } catch (Exception error ) {
            error.printStackTrace();
        }
    }


    /**
     * Wraps the activity's interstitial call so that a missing or different activity only prints
     * the error.
     */
    public final void showInterstitial( Context context ) {
        try {
            ((MainActivity) getActivity ()).showInterstitial ( context );
        } catch ( Exception error ) {
            error.printStackTrace();
        }
    }
}
