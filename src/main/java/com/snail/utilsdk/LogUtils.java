/*
 * Thin logging front end over android.util.Log: every method first asks isLogEnabled(), which
 * reads the two static gates, and only then forwards tag and text to the Log call of the matching
 * priority (i, w, d, v, e). The varargs overloads build the message from msg[1] onward in a
 * StringBuilder. The Traced variants first put buildCallerTag() and separator in front of it, so
 * the line names the calling thread and method. The gates are process-wide static state, so one
 * setLogLevel call switches logging for every caller at once.
 */
package com.snail.utilsdk;

import android.util.Log;

/**
 * Logging wrappers that do nothing unless the "log" flag was on when the class loaded or the app
 * set a log level above 0. The varargs forms take the tag first and join the rest with no
 * separator, so logInfo("T", "a", "b") logs "ab" under tag "T".
 */
public class LogUtils {

    /**
     * Read once when the class is initialised; nothing in this class writes it again, so after
     * that only setLogLevel can change whether logging is on.
     */
    private static boolean logEnabled = DevConfig.getBoolean("log");
    /**
     * Set by the app at start (com.library.utils.AppConfig.setLogLevel): 0 logs nothing, a debug
     * build sets 5.
     */
    private static int logLevel = 0;
    /**
     * Public and mutable; only the two Traced methods use it, placing it between the caller tag
     * and the message, e.g. "[12]<Foo.bar> --> text".
     */
    public static String separator = " --> ";

    /**
     * Any level above 0 turns on every priority alike; the level is never compared against the
     * priority of a message.
     */
    public static boolean isLogEnabled() {
        return logEnabled || logLevel > 0;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logInfo(String tag, String msg) {
        if (isLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg, Throwable t) {
        if (isLogEnabled()) {
            Log.i(tag, msg, t);
        }
    }

    /**
     * msg[0] is the tag, so at least one argument is required: with none, msg[0] throws
     * ArrayIndexOutOfBoundsException once logging is on. A single argument logs an empty message
     * under that tag.
     */
    public static void logInfo(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.i(msg[0], sb.toString());
        }
    }

    public static void logWarn(String tag, String msg) {
        if (isLogEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg, Throwable t) {
        if (isLogEnabled()) {
            Log.w(tag, msg, t);
        }
    }

    public static void logWarn(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.w(msg[0], sb.toString());
        }
    }

    /**
     * Log.d is given a single space rather than an empty message.
     */
    public static void logDebug(String tag) {
        if (isLogEnabled()) {
            Log.d(tag, " ");
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logDebug(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.d(msg[0], sb.toString());
        }
    }

    public static void logDebugTraced(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, buildCallerTag().append(separator).append(msg).toString());
        }
    }

    public static void logDebugTraced(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = buildCallerTag();
            sb.append(separator);
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.d(msg[0], sb.toString());
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (isLogEnabled()) {
            Log.v(tag, msg);
        }
    }

    public static void logVerbose(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.v(msg[0], sb.toString());
        }
    }

    public static void logError(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, Throwable th) {
        if (isLogEnabled()) {
            Log.e(tag, " ", th);
        }
    }

    public static void logError(String tag, String msg, Throwable th) {
        if (isLogEnabled()) {
            Log.e(tag, msg, th);
        }
    }

    public static void logError(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.e(msg[0], sb.toString());
        }
    }

    public static void logErrorTraced(String... msg) {
        if (isLogEnabled()) {
            StringBuilder sb = buildCallerTag();
            sb.append(separator);
            for (int i = 1; i < msg.length; i++) {
                sb.append(msg[i]);
            }
            Log.e(msg[0], sb.toString());
        }
    }

    /**
     * Builds "[threadId]<Class.method>", e.g. "[1]<MainActivity.onCreate>", and returns the
     * builder unfinished so the Traced methods can append separator and the message to it.
     */
    public static StringBuilder buildCallerTag() {
        final String threadToken = String.valueOf(Thread.currentThread().getId());
        final StringBuilder sb = new StringBuilder();
        final Throwable throwable = new Throwable();
        StackTraceElement[] tees = throwable.fillInStackTrace().getStackTrace();
        String callerName = "unknown";
        // Frames are read from index 3 on; if the trace has no frame at index 3, callerName stays
        // "unknown".
        for (int i = 3; i < tees.length; i++) {
            if (!tees[i].getClass().equals(LogUtils.class)) {
                final String className = tees[i].getClassName();
                // Keeps only the name after the last '.', then after the last '$', so class
                // "com.a.Outer$Inner" with method "run" gives "Inner.run", and an anonymous
                // "Outer$1" gives "1.run".
                callerName = className.substring(className.lastIndexOf('.') + 1);
                callerName = callerName.substring(callerName.lastIndexOf('$') + 1);
                callerName += "." + tees[i].getMethodName();

                break;
            }
        }
        sb.append('[');
        sb.append(threadToken);
        sb.append(']');
        sb.append('<');
        sb.append(callerName);
        sb.append('>');

        return sb;
    }
}
