package com.snail.download;

import android.content.Context;

import com.snail.utilsdk.NetworkUtil;

/**
 * Checks before a download is started.
 */
public class DownloadUtils {

    /** A download can start when a network is up. */
    public static boolean canDownload(Context context) {
        // Any connected network counts; Wi-Fi is not required here.
        return NetworkUtil.isNetworkAvailable(context);
    }
}
