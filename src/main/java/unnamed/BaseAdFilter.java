/*
 * Base for display filters that chain around an inner AdContext. Every call of the interface
 * forwards to the delegate when there is one. Debug flag and position come from the config at
 * construction, and updateConfig refreshes only the debug flag.
 */
package unnamed;

/**
 * A display filter over the filter it wraps: shouldFilter() is true when the ad may show, which the base
 * leaves to the wrapped filter.
 */
public class BaseAdFilter implements AdContext {
    protected final AdContext delegate;
    protected boolean debugEnabled;
    protected boolean isPreloadResponse;
    protected int adPosition;

    public BaseAdFilter(AdContext adContext, MessageData config, boolean isPreloadResponse) {
        this.delegate = adContext;
        this.isPreloadResponse = isPreloadResponse;
        this.debugEnabled = config.isDebugEnabled();
        this.adPosition = config.getSlotId();
    }

    public boolean shouldFilter() {
        // With no delegate the ad is allowed; otherwise the delegate's answer stands.
        return delegate == null || delegate.checkCondition();
    }

    @Override
    public boolean checkCondition() {
        return shouldFilter();
    }

    @Override
    public void onAdShown() {
        if (delegate != null) {
            delegate.onAdShown();
        }
    }

    @Override
    public void reset() {
        if (delegate != null) {
            delegate.reset();
        }
    }

    @Override
    public void updateConfig(MessageData config) {
        // The position is not taken from the new config; setAdPosition changes it.
        debugEnabled = config.isDebugEnabled();
        if (delegate != null) {
            delegate.updateConfig(config);
        }
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public String getType() {
        return "0";
    }
}
