/*
 * Stand-in for Glide (not served as a jar here): b(Context) gives the request manager, whose b()
 * starts a Bitmap request.
 */
package c.b.a;

import android.content.Context;
import android.graphics.Bitmap;

public class b_2 {

    public final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public static b_2 b(Context context) {
        return new b_2(context);
    }

    public i<Bitmap> b() {
        return new i<>();
    }
}
