package com.snail.utilsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens links in other apps.
 */
public class Navigator {

    private static final String GOOGLE_PLAY = "com.android.vending";

    /**
     * Opens url with ACTION_VIEW. With preferGooglePlay, the Google Play app handles it when it is
     * installed and takes the link (market:// and store links); otherwise any app that views the
     * link does. Returns false when the url is empty or no app takes it.
     */
    public static boolean open(Context context, String url, boolean preferGooglePlay) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Uri.parse does not validate, so a malformed url fails only at startActivity and returns
        // false.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Without an Activity the intent needs a new task, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (preferGooglePlay) {
            intent.setPackage(GOOGLE_PLAY);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
