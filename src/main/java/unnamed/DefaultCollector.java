package unnamed;

/**
 * The default batching: 50 records an upload, common events after 10 s on wifi and 30 s
 * otherwise, at once (5 s) above 100 waiting; lazy events above 100 waiting or once a session
 * timeout has passed since the last lazy upload.
 */
public class DefaultCollector implements CacheConfig {
    private final StaticsConfig config;

    public DefaultCollector(StaticsConfig config) {
        this.config = config;
    }

    @Override
    public int getMaxCount() {
        return 50;
    }

    @Override
    public long getWifiDelay() {
        // 10 s on wifi against 30 s otherwise, in milliseconds.
        return 10 * 1000L;
    }

    @Override
    public long getDelay() {
        return 30 * 1000L;
    }

    @Override
    public int getThreshold() {
        return 100;
    }

    @Override
    public int getMaxCacheSize() {
        // Same figure as getThreshold; changing one does not change the other.
        return 100;
    }

    @Override
    public long getExpireTime() {
        // Read from the config on each call, so a changed session timeout applies at once.
        return config.getSessionTimeoutMs();
    }

    @Override
    public int getBatchSize() {
        return 50;
    }
}
