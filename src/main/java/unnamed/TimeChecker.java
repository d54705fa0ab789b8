package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.st.adsdk.AdSdkContext;

/**
 * The stored times and counts of the display filters (preferences "ad_filter"). An install-time key with no
 * value yet is stored as now on first check.
 */
public class TimeChecker {
    /**
     * The file is looked up on every call, so each read sees what the last write left.
     */
    private static SharedPreferences prefs() {
        return AdSdkContext.getContext().getSharedPreferences("ad_filter", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static long get(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Adds one to the count under key (def when there is none yet). */
    public static void record(String key, long def) {
        // apply() writes to disk later but updates the in-memory value at once, so a get right
        // after this sees the new count.
        put(key, get(key, def) + 1);
    }

    /** Whether the count under key (def when none) has reached max. */
    public static boolean isWithin(String key, long max, long def) {
        return get(key, def) >= max;
    }

    /** Whether timeout ms have passed since the time under timeKey; a key never stored yet counts from now. */
    public static boolean check(String timeKey, long timeout, int bannerType, int position) {
        // A timeout of zero or less means no wait, so the check always passes.
        if (timeout <= 0) {
            return true;
        }
        if (!contains(timeKey)) {
            // Only install-time keys start counting at their first check. With a timeout above 0
            // that first check fails, because now minus now is 0.
            if (timeKey.startsWith("key_install")) {
                put(timeKey, System.currentTimeMillis());
            } else {
                // Any other key that was never stored has no time to wait from, so it passes.
                return true;
            }
        }
        // Example: stored 1000, now 61000, timeout 60000. 60000 ≥ 60000, so it passes.
        return System.currentTimeMillis() - get(timeKey, 0) >= timeout;
    }
}
