/*
 * Stand-in for the AppCompat SupportMenuInflater (not served as a jar here): the framework's
 * MenuInflater.
 */
package b.b.o;

import android.content.Context;
import android.view.MenuInflater;

public class f_2 extends MenuInflater {

    public f_2(Context context) {
        super(context);
    }
}
