package unnamed;

/**
 * A display condition on a stored time: the ad may show once timeout ms have passed since the time stored
 * under timeKey (the base: since the module's last shown ad, the interval of the settings' cache time).
 */
public class BaseCondition implements AdContext {
    protected final AdContext delegate;
    protected long timeout;
    protected String timeKey;
    protected int position;
    protected int bannerType;
    protected boolean debugEnabled;
    protected final boolean shortTime;

    public BaseCondition(AdContext context, MessageData config, boolean ntp) {
        this(context, config, ntp, false);
    }

    public BaseCondition(AdContext context, MessageData config, boolean ntp, boolean shortTime) {
        this.delegate = context;
        this.shortTime = shortTime;
        this.position = config.getSlotId();
        this.bannerType = config.getPlacementId();
        this.debugEnabled = config.isDebugEnabled();
        this.timeout = config.getCacheTime();
        // One key per slot: slot 3 uses "3_last_show_time", so conditions of the same slot share
        // the stored time.
        this.timeKey = position + "_last_show_time";
    }

    @Override
    public boolean checkCondition() {
        // The time is checked first; the wrapped conditions are asked only once the interval has
        // passed.
        if (!TimeChecker.check(timeKey, timeout, bannerType, position)) {
            return false;
        }
        return delegate == null || delegate.checkCondition();
    }

    @Override
    public void onAdShown() {
        // Stores now as the last show, so the next ad of this slot waits timeout again.
        TimeChecker.put(timeKey, System.currentTimeMillis());
        if (delegate != null) {
            delegate.onAdShown();
        }
    }

    @Override
    public void reset() {
        // Drops the stored time of this slot, then resets the wrapped conditions.
        TimeChecker.remove(timeKey);
        if (delegate != null) {
            delegate.reset();
        }
    }

    @Override
    public void updateConfig(MessageData config) {
        debugEnabled = config.isDebugEnabled();
        // The interval follows the new config; the key and placement keep their constructor
        // values.
        timeout = config.getCacheTime();
        if (delegate != null) {
            delegate.updateConfig(config);
        }
    }
}
