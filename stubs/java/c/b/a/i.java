/*
 * Stand-in for Glide's RequestBuilder (not served as a jar here): fetches the loaded URL over
 * HTTP off the main thread, decodes a Bitmap and hands it to the target on the main thread.
 */
package c.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class i<T> {

    /** Receives the loaded Bitmap, or word that the load failed. */
    public interface Target {
        void onResourceReady(Bitmap resource);

        void onLoadFailed();
    }

    public Object model;

    /** Sets what to load. */
    public i<T> a(Object model) {
        this.model = model;
        return this;
    }

    /** Loads into the target. */
    public void a(final Target target) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(model)).openConnection();
                if (connection.getResponseCode() == 200) {
                    try (InputStream input = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(input);
                    }
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (result != null) {
                    target.onResourceReady(result);
                } else {
                    target.onLoadFailed();
                }
            });
        }).start();
    }
}
