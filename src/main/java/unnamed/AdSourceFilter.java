package unnamed;

/** The innermost display filter of a module: an ad may show only while the ad SDK is working. */
public class AdSourceFilter implements AdContext {
    private final FilterContext context;

    public AdSourceFilter(FilterContext context) {
        this.context = context;
    }

    @Override
    public boolean checkCondition() {
        // Only the SDK state is checked here; timing is not.
        return context.isSdkEnabled();
    }

    @Override
    public void onAdShown() {
        // The show time is recorded in the shared context.
        context.setLastShownTime(System.currentTimeMillis());
    }

    @Override
    public void reset() {
        // Zero marks the ad as never shown.
        context.setLastShownTime(0);
    }

    @Override
    public void updateConfig(MessageData config) {
    }
}
