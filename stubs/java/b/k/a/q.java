/*
 * Stand-in for FragmentPagerAdapter (not served as a jar here): hands ViewPager its pages.
 */
package b.k.a;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class q {

    public final FragmentManager manager;
    public final int behavior;

    public q(FragmentManager manager, int behavior) {
        this.manager = manager;
        this.behavior = behavior;
    }

    /** The page count. */
    public abstract int a();

    public abstract Fragment getItem(int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
