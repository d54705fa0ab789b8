package com.st.ablibrary.message;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.SpStore;

import unnamed.ConfigCenter;

/**
 * The checks the message configs rest on (install age, installed apps of the black and white lists,
 * days since the last show) and the report of the message events.
 */
public class EventReporter {

    /**
     * Milliseconds in a day: 86,400,000, a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static void report(String event, String id, String configureId, String userTraceId, String gaId) {
        SnailStaticsAPI.sharedInstance().trackEvent513(event)
                .put("server_id", id)
                .put("configure_id", configureId)
                .put("user_trace_id", userTraceId)
                .put("ga_id", gaId)
                .send();
    }

    /**
     * True when the app was first installed at least installTime ms ago.
     */
    public static boolean hasInstalledLongEnough(long installTime) {
        Context context = ConfigCenter.getInstance().getContext();
        try {
            long firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // With installTime 3 * DAY, an app first installed 2 days ago gives false.
            return System.currentTimeMillis() - firstInstall >= installTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when one of the comma separated packages is installed.
     */
    public static boolean isBlacklisted(Context context, String packages) {
        return isAnyInstalled(context, packages);
    }

    /**
     * An empty white list lets every device through; otherwise one of its packages must be installed.
     */
    public static boolean isWhitelisted(Context context, String packages) {
        return TextUtils.isEmpty(packages) || isAnyInstalled(context, packages);
    }

    private static boolean isAnyInstalled(Context context, String packages) {
        if (TextUtils.isEmpty(packages)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Each name is trimmed, so "a, b" checks "a" and "b".
        for (String name : packages.split(",")) {
            try {
                // Returns at the first installed package; the rest are not checked.
                pm.getPackageInfo(name.trim(), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * True when intervalDay days have passed since the time recorded under key (or none is recorded).
     */
    public static boolean isIntervalPassed(SpStore settings, String key, int intervalDay) {
        long last = settings.getLong(key, 0L);
        // DAY is long, so the product is long arithmetic: 30 days is 2,592,000,000 ms, beyond int
        // range. A stored 0 counts as never recorded.
        return last == 0 || System.currentTimeMillis() - last >= intervalDay * DAY;
    }

    public static void recordTime(SpStore settings, String key) {
        // Wall clock time, so setting the device clock back delays the next interval.
        settings.putLong(key, System.currentTimeMillis());
    }
}
