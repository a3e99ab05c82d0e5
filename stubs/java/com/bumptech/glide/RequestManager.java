/*
 * Stand-in for Glide's RequestManager (not served as a jar here): asBitmap() starts a Bitmap
 * request.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public class RequestManager {

    public final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        // Passes nothing of this manager, unlike Glide, whose builder is made from the manager,
        // its context and the Bitmap class.
        return new RequestBuilder<>();
    }
}
