/*
 * Stand-in for ContextCompat (not served as a jar here).
 */
package b.g.e;

import android.content.Context;

public class a_2 {

    public static int a(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
