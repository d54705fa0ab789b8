/*
 * Supplies a timestamp and the milliseconds elapsed since an earlier one, on any API level.
 */
package unnamed;

import android.annotation.TargetApi;

public final class TimeUtils {

    /**
     * On API 17+ now() is in nanoseconds, so it scales by 1e-6. Otherwise now() is already in
     * milliseconds, so the factor is 1.
     */
    private static final double NANOS_TO_MS =
            17 <= android.os.Build.VERSION.SDK_INT ? 1.d / Math.pow(10, 6) : 1.d;

    @TargetApi(17)
    public static long now() {
        return 17 <= android.os.Build.VERSION.SDK_INT ?
                android.os.SystemClock.elapsedRealtimeNanos() :
                System.currentTimeMillis();
    }

    /**
     * then must come from now(). Example: 5000000 ns apart gives 5.0 ms.
     */
    public static double elapsedMillis(long then) {
        return NANOS_TO_MS * (now() - then);
    }
}
