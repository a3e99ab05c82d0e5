/*
 * Stand-in for Glide (not served as a jar here): with(Context) gives the request manager.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        // A new manager each call; Glide reuses one per lifecycle.
        return new RequestManager(context);
    }
}
