/*
 * Stand-in for the AndroidX SwipeRefreshLayout (not served as a jar here): a FrameLayout that
 * starts a refresh when its content, scrolled to the top, is pulled down far enough.
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public OnRefreshListener listener;
    public boolean refreshing;
    public float startY = -1;
    public final float pullDistance;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Only sets the flag; no spinner is drawn.
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pull(event);
        return true;
    }

    /** Follows a pull; true when it starts a refresh. */
    public boolean pull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
            startY = atTop ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && startY >= 0 && !refreshing && event.getY() - startY > pullDistance) {
            startY = -1;
            // Refreshes during the move and calls the listener at once, whereas AndroidX waits for
            // the finger to lift and animates first.
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
            return true;
        }
        return false;
    }
}
