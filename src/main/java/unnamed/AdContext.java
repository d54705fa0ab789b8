package unnamed;

/**
 * One link of a module's display filters: whether its ad may show now (checkCondition), told when an ad was
 * shown, reset, and given new settings. Each filter wraps the one before it.
 */
public interface AdContext {
    /**
     * True when this filter lets its ad show now.
     */
    boolean checkCondition();

    void onAdShown();

    void reset();

    void updateConfig(MessageData config);
}
