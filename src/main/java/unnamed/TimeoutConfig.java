/*
 * Holds a millisecond timeout; reading it clamps the value to at least 1, or returns 30000 when no
 * config is given.
 */
package unnamed;

public class TimeoutConfig {
    public long timeoutMillis = 30 * 1000L;

    public static long getTimeoutMillis(TimeoutConfig timeoutConfig) {
        if (timeoutConfig != null) {
            return Math.max(1, timeoutConfig.timeoutMillis);
        }
        return 30 * 1000;
    }
}
