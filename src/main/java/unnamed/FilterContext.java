package unnamed;

/**
 * What the display filters of one module share: whether the ad SDK is working, and when the module last
 * showed an ad in this run.
 */
public class FilterContext {
    /**
     * Zero means no ad shown yet. The unit is whatever the caller passes.
     */
    private long lastShownTime;

    public boolean isSdkEnabled() {
        return AdManager2.getInstance().isEnabled();
    }

    public void setLastShownTime(long time) {
        lastShownTime = time;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }
}
