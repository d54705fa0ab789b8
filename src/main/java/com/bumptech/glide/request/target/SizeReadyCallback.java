/*
 * Declares a single callback that delivers a width and a height.
 */
package com.bumptech.glide.request.target;

public interface SizeReadyCallback {
    public void onSizeReady(int width, int height);
}
