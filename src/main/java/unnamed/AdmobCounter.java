/*
 * Process-wide daily counter behind a shared lock: every public method is synchronized, and
 * recordShown and isLimitReached reset the count first when the day changes.
 */
package unnamed;

import java.util.Calendar;

/** Counts the AdMob ads shown today against the daily limit of the ad configuration (0: none). */
public class AdmobCounter {
    private static int limit;
    private static int count;
    private static int day = -1;

    public static synchronized int getLimit() {
        return limit;
    }

    public static synchronized void setLimit(int dailyLimit) {
        limit = dailyLimit;
    }

    /**
     * Compares day of year only; callers hold the class lock.
     */
    private static void rollDay() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (today != day) {
            day = today;
            count = 0;
        }
    }

    public static synchronized void recordShown() {
        rollDay();
        count++;
    }

    public static synchronized boolean isLimitReached() {
        rollDay();
        // A limit of 0 or less never counts as reached.
        return limit > 0 && count >= limit;
    }
}
