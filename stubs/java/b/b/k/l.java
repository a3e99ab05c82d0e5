/*
 * Stand-in for AppCompatActivity (not served as a jar here), under the short member names the
 * app calls; backed by the framework's Activity and ActionBar.
 */
package b.b.k;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentManager;

public class l extends Activity {

    /** Stand-in for the support ActionBar. */
    public class Bar {
        public void e(boolean show) {
            getActionBar().setDisplayShowTitleEnabled(show);
        }

        public void c(boolean show) {
            getActionBar().setDisplayShowCustomEnabled(show);
        }

        public void d(boolean show) {
            getActionBar().setDisplayShowHomeEnabled(show);
        }

        public void a(int layoutId) {
            getActionBar().setCustomView(layoutId);
        }
    }

    public FragmentManager g() {
        return new FragmentManager(getFragmentManager());
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public Bar m() {
        return new Bar();
    }
}
