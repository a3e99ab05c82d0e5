/*
 * Stand-in for AppCompatActivity (not served as a jar here); backed by the framework's Activity
 * and ActionBar.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /** Stand-in for the support ActionBar. */
    public class Bar {
        public void setDisplayShowTitleEnabled(boolean show) {
            getActionBar().setDisplayShowTitleEnabled(show);
        }

        public void setDisplayShowCustomEnabled(boolean show) {
            getActionBar().setDisplayShowCustomEnabled(show);
        }

        public void setDisplayShowHomeEnabled(boolean show) {
            getActionBar().setDisplayShowHomeEnabled(show);
        }

        public void setCustomView(int layoutId) {
            getActionBar().setCustomView(layoutId);
        }
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on every call, while AppCompatActivity keeps one FragmentManager per
        // activity.
        return new FragmentManager(getFragmentManager());
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public Bar getSupportActionBar() {
        return new Bar();
    }
}
