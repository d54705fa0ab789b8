package com.module.gallery.controller;

import android.net.Uri;

/**
 * The router URL of GalleryActivity.buildRouterUrl (photoeditor://gallery/edit?edit_func=BAR&extra=NAME),
 * matched by GalleryActivity's VIEW intent filter: the gallery picks a photo, then the editor opens on
 * the bar edit_func with the resource extra.
 */
public class GalleryRouter {
    public static String buildUrl(int barId, String resName) {
        Uri.Builder builder = new Uri.Builder().scheme("photoeditor").authority("gallery").path("/edit")
                .appendQueryParameter("edit_func", String.valueOf(barId));
        if (resName != null) {
            builder.appendQueryParameter("extra", resName);
        }
        return builder.build().toString();
    }

    /** The bar of a router URL, 0 (no bar) when it names none. */
    public static int parseBarId(Uri uri) {
        try {
            // A missing edit_func reaches parseInt as null, which also throws
            // NumberFormatException, so that case gives 0 too.
            return Integer.parseInt(uri.getQueryParameter("edit_func"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String parseExtra(Uri uri) {
        return uri.getQueryParameter("extra");
    }
}
