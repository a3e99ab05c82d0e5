/*
 * Stand-in for ContextCompat (not served as a jar here).
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int colorId) {
        // Needs API 23, unlike ContextCompat.
        return context.getColor(colorId);
    }
}
