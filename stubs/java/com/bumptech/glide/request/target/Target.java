/*
 * Stand-in for Glide's Target (not served as a jar here): receives the loaded resource, or word
 * that the load failed.
 */
package com.bumptech.glide.request.target;

public interface Target<R> {

    /**
     * Takes only the resource; Glide's method also takes a second, transition argument.
     */
    void onResourceReady(R resource);

    void onLoadFailed();
}
