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

public class TabLayout extends LinearLayout {

    /** A tab; d is its position. */
    public static class g {
        public int d;
    }

    /** Tab listener: a reselected, b unselected, c selected. */
    public interface d_2 {
        void a(g tab);

        void b(g tab);

        void c(g tab);
    }

    public final List<d_2> listeners = new ArrayList<>();
    public final List<g> tabs = new ArrayList<>();
    public g selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void a(d_2 listener) {
        listeners.add(listener);
    }

    public void setupWithViewPager(final ViewPager pager) {
        removeAllViews();
        tabs.clear();
        for (int position = 0; position < pager.getAdapter().a(); position++) {
            g tab = new g();
            tab.d = position;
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
        g tab = tabs.get(position);
        g previous = selected;
        selected = tab;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setSelected(index == position);
        }
        for (d_2 listener : listeners) {
            if (previous == tab) {
                listener.a(tab);
            } else {
                if (previous != null) {
                    listener.b(previous);
                }
                listener.c(tab);
            }
        }
    }
}
