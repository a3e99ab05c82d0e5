/*
 * Stand-in for FragmentPagerAdapter (not served as a jar here): hands ViewPager its pages.
 */
package androidx.fragment.app;

public abstract class FragmentPagerAdapter {

    public static final int BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT = 1;

    public final FragmentManager manager;
    public final int behavior;

    public FragmentPagerAdapter(FragmentManager manager, int behavior) {
        this.manager = manager;
        // Stored only; nothing here keeps off-screen pages at STARTED as AndroidX does.
        this.behavior = behavior;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
