package unnamed;

import com.snail.utilsdk.LogUtils;

/**
 * A display filter on the times the position was triggered (asked to show an ad): no ad before the
 * maxCount-th trigger, then an ad on every limit-th trigger (the settings' priority; 1 or less: every one).
 * The trigger count is kept across runs.
 */
public class TriggerAdFilter extends BaseAdFilter {
    private static final String KEY_SUFFIX = "TriggerAdFilter";
    private String key;
    private int limit;
    private final int maxCount;

    /**
     * The count is kept under the slot id until setAdPosition switches the key.
     */
    public TriggerAdFilter(AdContext adContext, MessageData config, int maxCount) {
        super(adContext, config, false);
        key = config.getSlotId() + KEY_SUFFIX;
        limit = config.getPriority();
        this.maxCount = maxCount;
    }

    @Override
    public boolean shouldFilter() {
        // The count goes up before it is read, so the first trigger reads 1.
        TimeChecker.record(key, 0);
        long triggers = TimeChecker.get(key, 0);
        // Example: maxCount 3, limit 2. Triggers 1, 2 and 4 take the early return, while 3 and 5
        // go on to the base filter. Math.max keeps a limit of 0 from dividing by zero.
        if (triggers < maxCount || (triggers - Math.max(0, maxCount)) % Math.max(1, limit) != 0) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("AdModule", "触发次数未到" + triggers + "--key=" + key);
            }
            return false;
        }
        return super.shouldFilter();
    }

    @Override
    public void reset() {
        super.reset();
        // Drops the stored count, so counting restarts at 1.
        TimeChecker.remove(key);
    }

    @Override
    public void updateConfig(MessageData config) {
        super.updateConfig(config);
        limit = config.getPriority();
    }

    @Override
    public void setAdPosition(int adPosition) {
        super.setAdPosition(adPosition);
        key = adPosition + KEY_SUFFIX;
    }

    @Override
    public String getType() {
        return "4";
    }
}
