/*
 * Stand-in for the AppCompat PopupMenu (not served as a jar here); wraps the framework's
 * android.widget.PopupMenu.
 */
package b.b.p;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class q0 {

    /** Menu item click listener. */
    public interface b_2 {
        boolean onMenuItemClick(MenuItem item);
    }

    public final Context a;
    public final Menu b_4;
    public b_2 d;
    public final PopupMenu popup;

    public q0(Context context, View anchor) {
        a = context;
        popup = new PopupMenu(context, anchor);
        b_4 = popup.getMenu();
    }

    /** Shows the menu. */
    public void a() {
        popup.setOnMenuItemClickListener(item -> d != null && d.onMenuItemClick(item));
        popup.show();
    }
}
