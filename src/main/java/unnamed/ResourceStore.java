package unnamed;

/**
 * A cache that stores resources by key.
 */
public interface ResourceStore {

    /**
     * Returns the resource keyed by the given id.
     */
    CachedResource getCached(String id);

    /**
     * Adds a resource to the store.
     */
    void putCached(CachedResource cached);
    /**
     * Looks up a resource by id.
     */
    CachedResource findCached(String id);
}
