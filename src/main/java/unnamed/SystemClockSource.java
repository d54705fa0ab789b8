/*
 * Implements Clock by delegating each call to the NtpTimeManager singleton, so every instance
 * reports the same time and sync state.
 */
package unnamed;

public class SystemClockSource implements Clock {

    /**
     * Returns a new instance on each call; no instance state is kept.
     */
    public static Clock create() {
        return new SystemClockSource();
    }

    @Override
    public long now() {
        return NtpTimeManager.getInstance().getCurrentTime();
    }

    @Override
    public void resync() {
        NtpTimeManager.getInstance().restartSync();
    }

    @Override
    public boolean isSynced() {
        return NtpTimeManager.getInstance().isSynced();
    }
}
