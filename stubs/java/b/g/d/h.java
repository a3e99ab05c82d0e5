/*
 * Stand-in for NotificationCompat.Builder (not served as a jar here); builds through the
 * framework's Notification.Builder.
 */
package b.g.d;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class h {

    public final Context context;
    public final String channelId;
    /** Holds the small icon. */
    public Notification O = new Notification();
    public PendingIntent f;
    public int r;
    public int s;
    public boolean t;
    public CharSequence title;
    public CharSequence text;

    public h(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public h b(CharSequence title) {
        this.title = title;
        return this;
    }

    public h a(CharSequence text) {
        this.text = text;
        return this;
    }

    public Notification a() {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(O.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(f)
                .setProgress(r, s, t)
                .build();
    }
}
