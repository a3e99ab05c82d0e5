/*
 * Stand-in for the Material TabLayout (not served as a jar here): one text tab per ViewPager
 * page; a click selects the page, and the selection is told to the listeners.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain horizontal LinearLayout, whereas Material's TabLayout is a HorizontalScrollView, so many
 * tabs here squeeze into equal widths rather than scroll.
 */
public class TabLayout extends LinearLayout {

    /** A tab at its position. */
    public static class Tab {
        public int position;

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabReselected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabSelected(Tab tab);
    }

    public final List<OnTabSelectedListener> listeners = new ArrayList<>();
    public final List<Tab> tabs = new ArrayList<>();
    public Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setupWithViewPager(final ViewPager pager) {
        removeAllViews();
        tabs.clear();
        // Reads the adapter with no null check; Material's TabLayout accepts a null pager or
        // adapter and then just clears its tabs.
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            Tab tab = new Tab();
            tab.position = position;
            tabs.add(tab);
            TextView view = new TextView(getContext());
            view.setText(pager.getAdapter().getPageTitle(position));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            final int page = position;
            view.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selected = tabs.get(pager.getCurrentItem());
        pager.addOnPageChangeListener(this::select);
    }

    public void select(int position) {
        Tab tab = tabs.get(position);
        Tab previous = selected;
        selected = tab;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setSelected(index == position);
        }
        for (OnTabSelectedListener listener : listeners) {
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }
}
