/*
 * Stand-in for Glide's RequestBuilder (not served as a jar here): fetches the loaded URL over
 * HTTP off the main thread, decodes a Bitmap and hands it to the target on the main thread.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.bumptech.glide.request.target.Target;

public class RequestBuilder<T> {

    public Object model;

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    public void into(final Target<Bitmap> target) {
        final Handler main = new Handler(Looper.getMainLooper());
        // A bare thread per request, with no cache, resizing or cancel, unlike Glide.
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
