/*
 * Subclasses supply onLoadMore. onScroll tracks the page count and the largest item total seen so
 * far, and the loading flag blocks further requests until the adapter reports more rows.
 */
package app.media.model;

import android.widget.AbsListView;

/**
 * Asks for the next page once each time the list has grown and its last rows come within
 * visibleThreshold rows of the screen.
 */
public abstract class PageScrollListener implements AbsListView.OnScrollListener {

    public int visibleThreshold = 5;
    public int currentPage = 0;
    public int previousTotalItemCount = 0;
    public boolean loading = true;
    public int startingPageIndex = 0;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Example: threshold 5, 20 rows, first visible row 10 and 6 rows shown gives 21 >= 20, so
        // once the first batch has counted page 1, onLoadMore(2, 20) is called.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
