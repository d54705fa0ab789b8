package unnamed;

/**
 * Batch sizes and delays of the three queues.
 */
public interface CacheConfig {
    /** Most records in one realtime or common upload. */
    int getMaxCount();

    /** Delay before a common upload on wifi, ms. */
    long getWifiDelay();

    /** Delay before a common upload on other links, ms. */
    long getDelay();

    /** Common backlog above which the common queue goes after 5 s. */
    int getThreshold();

    /** Lazy backlog above which the lazy queue goes after 5 s. */
    int getMaxCacheSize();

    /** Time after the last lazy upload after which the lazy queue goes anyway, ms. */
    long getExpireTime();

    /** Most records in one lazy upload. */
    int getBatchSize();
}
