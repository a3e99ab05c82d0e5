/*
 * Stand-in for ActivityCompat (not served as a jar here).
 */
package b.g.d;

import android.app.Activity;

public class a_2 {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
