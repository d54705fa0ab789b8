package com.library.utils;

import com.snail.utilsdk.LogUtils;

/**
 * App-wide settings made at start by the Application.
 */
public class AppConfig {

    /**
     * 0 turns the app's logging off; any level above 0 turns LogUtils on.
     */
    public static void setLogLevel(int level) {
        // Passed to LogUtils unchanged; this class keeps no level itself.
        LogUtils.setLogLevel(level);
    }
}
