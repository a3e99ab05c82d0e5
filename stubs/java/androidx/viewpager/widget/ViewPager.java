/*
 * Stand-in for the AndroidX ViewPager (not served as a jar here): a FrameLayout that holds one
 * container per page, adds each page's fragment into it and shows the current page.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public FragmentPagerAdapter adapter;
    public int currentItem;
    public final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        // Adds every page's fragment now; AndroidX creates only pages near the current one.
        for (int position = 0; position < adapter.getCount(); position++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.manager.manager.beginTransaction().add(page.getId(), adapter.getItem(position)).commitNow();
        }
        setCurrentItem(0);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setVisibility(index == position ? VISIBLE : GONE);
        }
        // Notified even when the page is unchanged, unlike AndroidX.
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(position);
        }
    }
}
