package unnamed;

/**
 * A screen that names itself for page statistics and logs.
 */
public interface PageInfoProvider {
    /**
     * The name a screen reports for its page statistics and log lines.
     */
    String getPageName();
}
