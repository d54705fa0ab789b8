/*
 * Keeps the app's first-activation time in the file "st_app_active_time" under the files
 * directory, cached as one static ActiveInfo per process. Both public methods follow the same
 * load-or-create path. A stored positive value gives an ActiveInfo that is not first-activation.
 * Otherwise now is written to the file and the info is flagged as first activation. The first call
 * fixes the cache, so the now values passed in later calls never change the stored time.
 */
package com.snail.utilsdk;

import android.content.Context;
import android.text.TextUtils;

public final class ActiveTimeHelper {

    private static ActiveInfo activeInfoCache;

    public static synchronized ActiveInfo getActiveInfo(Context context, long now) {
        if (activeInfoCache != null) {
            return activeInfoCache;
        }
        // readActiveTime returns 0 for a missing, unparseable or non-positive value, and all of
        // these count as not yet activated.
        long localActiveTime = readActiveTime(context);
        if (localActiveTime > 0) {
            activeInfoCache = new ActiveInfo(false, localActiveTime);
            return activeInfoCache;
        }

        // The time is stored as decimal text, which readActiveTime parses back with Long.valueOf.
        saveActiveTime(context, "" + now);
        activeInfoCache = new ActiveInfo(true, now);
        return activeInfoCache;
    }

    public static synchronized int getInstallDays(Context context, long now) {
        if (activeInfoCache == null) {
            //尝试读取激活时间
            long localActiveTime = readActiveTime(context);
            if (localActiveTime > 0) {
                activeInfoCache = new ActiveInfo(false, localActiveTime);
            } else {
                saveActiveTime(context, "" + now);
                activeInfoCache = new ActiveInfo(true, now);
            }
        }
        // The day count uses the cached activation time, which may have been set by an earlier
        // getActiveInfo call.
        return activeInfoCache.getDaysSince(now);
    }

    private static synchronized void saveActiveTime(Context context, String s) {
        FileStore.writeFile(context.getFilesDir().getPath(), "st_app_active_time", s, false);
    }

    private static synchronized long readActiveTime(Context context) {
        String localActiveTimeStr = FileStore.readFile(context.getFilesDir().getPath(), "st_app_active_time", false);
        if (TextUtils.isEmpty(localActiveTimeStr)) {
            return 0;
        }
        long result = 0;
        try {
            result = Long.valueOf(localActiveTimeStr);
        } catch (Exception e) {
            // 无法解析时按未激活处理
        }
        if (result <= 0) {
            return 0;
        }
        return result;
    }

    public static class ActiveInfo {

        //是否为第一次激活
        boolean firstActive;

        long activeTime;

        private ActiveInfo(boolean firstActive, long activeTime) {
            this.firstActive = firstActive;
            this.activeTime = activeTime;
        }

        /**
         * Returns true at most once per cached ActiveInfo; every later call returns false.
         */
        public synchronized boolean consumeFirstFlag() {
            boolean cache = firstActive;
            firstActive = false;
            return cache;
        }

        /**
         * The first day counts as 1. Example: 36 hours after activation, 129600000 / 86400000 = 1,
         * plus 1 gives 2. A now earlier than the activation time also returns 1.
         */
        public int getDaysSince(long nowTime) {
            if (activeTime == nowTime) return 1;
            int days = 1;
            if (nowTime > activeTime) {
                days = (int) ((nowTime - activeTime) / 86400000L) + 1;
                if (days < 1) days = 1;
            }
            return days;
        }
    }
}
